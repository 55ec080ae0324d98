// Stand-in for the merchant API server: one endpoint.
package merchantapi;

/**
 * Returns an Answer, a Raw (non-envelope bytes), or the envelope's "data"
 * (Map/List/String/Number/null) answered with returncode 0 and message "成功".
 */
public interface Route {
    Object answer(Call call) throws Refused;
}
