/*
 * Callback with one method that receives a single AppInfo.
 */
package br.com.quasaro.booster.listeners;

import br.com.quasaro.booster.models.AppInfo;

public interface AppInfoListener {
    void onAppInfo(AppInfo appInfo);
}
