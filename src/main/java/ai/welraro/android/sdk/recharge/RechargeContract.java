/*
 * An empty package-private interface that declares no members.
 */
package ai.welraro.android.sdk.recharge;

interface RechargeContract {
}
