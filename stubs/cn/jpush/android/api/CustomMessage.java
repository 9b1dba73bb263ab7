/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.CustomMessage), which no registry
 * serves: a custom (pass-through) message; its text is in message.
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
