/*
 * Login return URL, using the package name as its URI scheme.
 */
package app.audit;

public final class LoginConstants {
    public static final String loginReturnUrl = AppSettings.getPackageName() + "://kgologin_return";
}
