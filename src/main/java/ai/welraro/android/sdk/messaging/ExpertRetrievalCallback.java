/*
 * Callbacks reporting when expert retrieval starts, fails or succeeds.
 */
package ai.welraro.android.sdk.messaging;

interface ExpertRetrievalCallback {
    void OnExpertRetrievalStarted(Expert expert);
    void OnExpertRetrievalFailed(String errorMessage);
    void OnExpertRetrieved(Expert expert);
}
