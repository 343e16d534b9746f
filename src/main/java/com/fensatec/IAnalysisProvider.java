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
     * @param adId Unique id for advertisement
     * @brief video ad button show
     */
    void onADVideoButtonShow(String adId);

    /**
     * @param adId Unique id for advertisement
     * @param positionId position
     * @brief  video play start
     */
    void onADVideoPlayStart(String adId, String positionId);

    /**
     * @param adId Unique id for advertisement
     * @param positionId position
     * @brief  video play complete
     */
    void onADVideoPlayComplete(String adId, String positionId);
}
