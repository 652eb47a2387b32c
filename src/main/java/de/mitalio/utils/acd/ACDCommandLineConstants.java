/*
 * Holds the command words that the executors put after the ACD script path, one constant per
 * action.
 */
package de.mitalio.utils.acd;

final class ACDCommandLineConstants {

    private ACDCommandLineConstants() {
        // Throwing here also stops creation through reflection, so the class only ever serves as a
        // holder of constants.
        throw new AssertionError("no instance");
    }
    
    public static final String CMD_UNREGISTER = "unregister";
    public static final String CMD_UNREGISTER_ALL = "unregisterall";
    public static final String CMD_REGISTER = "register";
    public static final String CMD_REGISTER_ALL = "registerall";
    public static final String CMD_START = "start";
    public static final String CMD_START_ALL = "startall";
    public static final String CMD_STOP = "stop";
    public static final String CMD_STOP_ALL = "stopall";
    public static final String CMD_LIST = "list";
    
}
