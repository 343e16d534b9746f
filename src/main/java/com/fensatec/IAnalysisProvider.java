package com.fensatec;

import org.json.JSONObject;

/**
 * Analytics plugin on top of the IFNPlugin lifecycle. Event names are passed as int ids.
 */
public interface IAnalysisProvider extends IFNPlugin {

    /**
     * @param eventName event name
     * @param parameters parameter map
     * @brief  Send event statistics
     */
    void onLogEvent(int eventName, JSONObject parameters);






    /**
     * @param scene scene of the video ad
     * @brief video ad button show
     */
    void onADVideoButtonShow(String scene);

    /**
     * @param scene scene of the video ad
     * @param advId Unique id for advertisement
     * @brief  video play start
     */
    void onADVideoPlayStart(String scene, String advId);

    /**
     * @param scene scene of the video ad
     * @param advId Unique id for advertisement
     * @brief  video play complete
     */
    void onADVideoPlayComplete(String scene, String advId);
}
