// Stand-in for the JPush push client: the callback type of setAliasAndTags (the app passes none).
package cn.jpush.android.api;

public interface TagAliasCallback {
}
