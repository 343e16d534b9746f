/*
 * Stand-in for the phone's Widevine DRM device: Robolectric has no shadow of MediaDrm, and its
 * native getPropertyByteArray answers null. This shadow, registered with shadows= in
 * robolectric.properties, answers "deviceUniqueId" with id bytes made once for this stand-in
 * device. See README, "Stand-ins".
 */
package stubs;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    private static final byte[] DEVICE_UNIQUE_ID = new byte[32];

    static {
        new SecureRandom().nextBytes(DEVICE_UNIQUE_ID);
    }

    @Implementation
    protected byte[] getPropertyByteArray(String propertyName) {
        return MediaDrm.PROPERTY_DEVICE_UNIQUE_ID.equals(propertyName) ? DEVICE_UNIQUE_ID.clone() : null;
    }
}
