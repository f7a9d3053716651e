package api;

/** The kinds of route by which the app is opened. */
public class RouteApi {

    public enum RouteType {
        link
    }
}
