package com.fensatec;

/**
 * Receives the answer of FNMissions.addMsgCheckMission: ret 0 with the checked content, or the
 * server's ret with "".
 */
public class FNMsgCheck {

    public interface IMsgCheckHandler {
        void onResponse(int ret, String content);
    }

    public static IMsgCheckHandler msgCheckHandler;
}
