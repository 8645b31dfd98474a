/*
 * Holds a trigger type chosen at construction, passes it through applyTrigger, and maps integer
 * source codes onto the StartSource enum. The enums carry their own integer codes, which are not
 * the same numbers that sourceForCode accepts.
 */
package eu.valriza.tools.wifiauto.services;

import android.content.Context;

public class ServiceStateHandler {

    //----------------------------------------------------------------------------------------------
    // Variables for ServiceStateHandler (Class)
    //----------------------------------------------------------------------------------------------

    private TriggerType triggerType = TriggerType.A_TE_WIFI_SYSTEM;

    //----------------------------------------------------------------------------------------------
    // Constructor for ServiceStateHandler (Class)
    //----------------------------------------------------------------------------------------------

    public ServiceStateHandler(Context context, TriggerType requestedTrigger) {
        // The context argument is not kept; only the requested trigger is stored before
        // applyTrigger reads it.
        this.triggerType = requestedTrigger;

        applyTrigger();
    }

    //----------------------------------------------------------------------------------------------
    // Private Methods for ServiceStateHandler (Class)
    //----------------------------------------------------------------------------------------------

    private void applyTrigger() {

        switch(this.triggerType) {
            case A_TE_WIFI_SYSTEM :

                break;
            case B_TE_MOBILE_SYSTEM :

                break;
            case C_TE_SERVICE_USER :

                break;
            case D_TE_WIFI_USER :

                break;
            case E_TE_MOBILE_USER :

                break;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Public Methods for ServiceStateHandler (Class)
    //----------------------------------------------------------------------------------------------

    public StartSource sourceForCode(int sourceCode) {
        // Codes outside 1 to 5, including 0 and negatives, return A_SE_EMPTY.
        StartSource ss = StartSource.A_SE_EMPTY;

        switch (sourceCode) {
            // Both 1 and 2 map to B_SE_APP. Input 3 gives D_SE_WIDGET, whose own code is 4, and
            // input 4 gives C_SE_RECEIVER, whose own code is 3.
            case 1 :
                ss = StartSource.B_SE_APP;
                break;
            case 2 :
                ss = StartSource.B_SE_APP;
                break;
            case 3 :
                ss = StartSource.D_SE_WIDGET;
                break;
            case 4 :
                ss = StartSource.C_SE_RECEIVER;
                break;
            case 5 :
                ss = StartSource.E_SE_ALARM;
                break;
        }

        return(ss);
    }

    public void applySwitch(StartSource se, SwitchAction sa) {

    }

    //----------------------------------------------------------------------------------------------
    // Enum Definitations and other Classes for ServiceStateHandler (Class)
    //----------------------------------------------------------------------------------------------

    public enum TriggerType {
        A_TE_WIFI_SYSTEM(1),
        B_TE_MOBILE_SYSTEM(2),
        C_TE_SERVICE_USER(3),
        D_TE_WIFI_USER(4),
        E_TE_MOBILE_USER(5);

        private int code;

        TriggerType(int code) {
            this.code = code;
        }
    }

    public enum SwitchAction {
        A_TO_UNKNOW(0),
        B_TO_SWITCH_ON(1),
        C_TO_SWITCH_OFF(2);

        private int code;

        SwitchAction(int code) {
            this.code = code;
        }
    }

    /**
     * Stored codes run from 1 for A_SE_EMPTY to 5 for E_SE_ALARM, whereas SwitchAction starts at
     * 0.
     */
    public enum StartSource {
        A_SE_EMPTY(1),
        B_SE_APP(2),
        C_SE_RECEIVER(3),
        D_SE_WIDGET(4),
        E_SE_ALARM(5);

        private int code;

        StartSource(int code) {
            this.code = code;
        }
    }
}
