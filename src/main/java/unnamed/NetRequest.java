package unnamed;

/**
 * Holds the callback type of the account requests (UserCenter); it is an HttpRequester listener,
 * so it can be passed to HttpRequester directly.
 */
public class NetRequest {

    public interface Callback extends HttpRequester.ResponseListener {
    }
}
