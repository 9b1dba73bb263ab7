/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushMessage), which no registry
 * serves: the result of an alias or tag operation. The app reads none of its members.
 */
package cn.jpush.android.api;

public class JPushMessage {
}
