/**
 * The application is created when a test asks for it, after GameHost has cleared what the SDK
 * keeps for the process.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.fensatec;

import org.robolectric.annotation.experimental.LazyApplication;
