// Stand-in for JiGuang JPush (cn.jpush.android), which no registry here serves: a pass-through (custom) message.
package cn.jpush.android.api;

/**
 * Only message and extra in this stub; JPush's class also carries a title, content type and
 * message id.
 */
public class CustomMessage {
    public String message;
    public String extra;
}
