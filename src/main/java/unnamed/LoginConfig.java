package unnamed;

/**
 * Login form modes; the mode decides which input rows LoginView places.
 */
public class LoginConfig {
    public enum Mode {
        REGISTER_LOGIN, BIND, SET_PWD, LOGIN
    }
}
