/*
 * Callback with one method that receives a single int value.
 */
package br.com.quasaro.booster.listeners;

public interface ValueListener {
    void onValue(int value);
}
