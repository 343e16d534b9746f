/*
 * Holds the current player's anti-addiction state as a singleton: real-name status, an age band, a
 * resume flag, a free-text field and a countdown. needRealName and banLogin derive their answers
 * from these fields.
 */
package com.fensatec;

import com.fensatec.util.Minor;

public class FNFcmInfo {
    private static String Tag = FNFcmInfo.class.getSimpleName();
    private static volatile FNFcmInfo smInstance 	 = null;

    public boolean IsRealNamed = false;
    public Minor minor;
    public int Cutdown = 0;
    public boolean ResumeGame = false;
    public String Other = "";

    /**
     * Lazily created, taking the same FNContext.class lock that the other singletons use.
     */
    public static FNFcmInfo getInstance() {
        if (smInstance == null) {
            synchronized (FNContext.class) {
                if (smInstance == null) {
                    smInstance = new FNFcmInfo();
                }
            }
        }
        return smInstance;
    }

    /**
     * Maps an age to a band using cut-offs at 18, 16 and 8. For example, 17 gives OVER16, 8 gives
     * OVER8 and 7 gives UNDER8. Neither overload touches Cutdown.
     */
    public void initFcmInfo(boolean IsRealNamed,int Age,boolean ResumeGame,String Other){
        this.IsRealNamed = IsRealNamed;
        this.ResumeGame = ResumeGame;
        this.Other = Other;
        if (Age >= 18) {
            this.minor = Minor.ADULT;
        } else if (Age >= 16) {
            this.minor = Minor.OVER16;
        } else if (Age >= 8) {
            this.minor = Minor.OVER8;
        } else {
            this.minor = Minor.UNDER8;
        }
    }
    /**
     * In this overload, a ResumeGame code of 0 means true and any other value means false. Other
     * is left unchanged.
     */
    public void initFcmInfo(Minor minor,int ResumeGame,boolean IsRealNamed){
        this.minor = minor;
        this.ResumeGame = ResumeGame==0;
        this.IsRealNamed = IsRealNamed;
    }
    public boolean needRealName(){
        if (ResumeGame||IsRealNamed) {
            return false;
        }
        return true;
    }
    /**
     * A player is banned unless ResumeGame is set, the band is ADULT, or Cutdown is above zero.
     * For example, OVER16 with Cutdown 0 is banned, while with Cutdown 30 it is not.
     */
    public boolean banLogin(){
        boolean isBanned =  true;
        if (ResumeGame|| Minor.ADULT==minor) {
            isBanned = false;
        }
        if(isBanned && Cutdown > 0){
            isBanned = false;
        }
        return isBanned;
    }

    /**
     * The age band is kept; only the flags, Other and Cutdown are cleared.
     */
    public void resetFcmInfo(){
        this.IsRealNamed = false;
        this.ResumeGame = false;
        this.Other = "";
        this.Cutdown = 0;
    }
}
