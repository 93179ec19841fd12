/*
 * Builds the settings screen. After the XML preferences are inflated, four helpers attach
 * preferences built in code to categories the XML must already define. The license and about
 * entries open web pages or a share action. The notifications checkbox pushes its value into
 * WelraroLib and analytics. The reset entry asks for confirmation, logs out through WelraroLib,
 * and then restarts from LaunchActivity with a reset flag.
 */
package ai.welraro.reminders.settings;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.share.ShareUtils;
import ai.welraro.reminders.LaunchActivity;
import ai.welraro.reminders.R;
import ai.welraro.reminders.utils.UIUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.Toast;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    /**
     * Overriding this hook means the resource load in onCreate is always followed by the
     * code-built preferences. The helpers run after super so that findPreference can see the
     * inflated categories keyed os_libraries, about, notifications and logout.
     */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        setOpenSourceLicenses();
        setAppAbout();
        setNotifications();
        setLogOut();
    }

    private void setOpenSourceLicenses() {
        // The two arrays are paired by index: entry i of licenses_entries is the row's title and
        // key, and entry i of library_urls is the page it opens. So library_urls needs at least as
        // many entries as licenses_entries.
        String[] projects = getResources().getStringArray(R.array.licenses_entries);
        String[] urls = getResources().getStringArray(R.array.library_urls);
        PreferenceCategory licenseCategory = (PreferenceCategory) findPreference("os_libraries");
        for (int i = 0; i < projects.length; i++) {
            // Copied into a final local so that each anonymous listener captures the URL of its
            // own row rather than the loop counter.
            final String url = urls[i];
            Preference preference = new Preference(getActivity());
            preference.setKey(projects[i]);
            preference.setTitle(projects[i]);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UIUtils.launchWebpage(getActivity(), url);
                    // Returning true marks the click as handled, so no further click processing
                    // runs for this preference.
                    return true;
                }
            });
            licenseCategory.addPreference(preference);
        }
    }

    private void setAppAbout() {
        PreferenceCategory category = (PreferenceCategory) findPreference("about");
        Preference termsOfService = new Preference(getActivity());
        termsOfService.setKey("tandc");
        termsOfService.setTitle(R.string.terms);
        termsOfService.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIUtils.launchWebpage(getActivity(), getString(R.string.terms_url));
                return true;
            }
        });
        category.addPreference(termsOfService);
        Preference privacyPolicy = new Preference(getActivity());
        privacyPolicy.setKey("privacy");
        privacyPolicy.setTitle(R.string.privacy);
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIUtils.launchWebpage(getActivity(), getString(R.string.privacy_url));
                return true;
            }
        });
        category.addPreference(privacyPolicy);
        Preference share = new Preference(getActivity());
        share.setKey("share");
        share.setTitle(R.string.share_rembo);
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShareUtils.shareText(getActivity());
                return true;
            }
        });
        category.addPreference(share);
        Preference version = new Preference(getActivity());
        version.setKey("version");
        version.setTitle(R.string.app_version);
        // The summary is a fixed string, not read from the installed package at run time.
        version.setSummary("1.8.0 (10)");
        category.addPreference(version);
    }

    private void setNotifications() {
        PreferenceCategory notificationCategory = (PreferenceCategory) findPreference("notifications");
        CheckBoxPreference notifications = new CheckBoxPreference(getActivity());
        notifications.setKey("notifications");
        notifications.setTitle(R.string.notifications);
        // The default comes from the current WelraroLib setting. Android only applies a default
        // when nothing is yet stored under the key notifications, so after the first change the
        // stored checkbox state is shown instead.
        notifications.setDefaultValue(WelraroLib.isNotificationEnabled());
        notifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // WelraroLib is updated before analytics records the new state. Returning true
                // lets the checkbox store and display the new value; false would reject the
                // change.
                boolean isNotificationOn = (Boolean) newValue;
                WelraroLib.setNotificationEnabled(isNotificationOn);
                AnalyticsManager.setUserDetail("Notification_Permission", isNotificationOn);
                return true;
            }
        });
        notificationCategory.addPreference(notifications);
    }

    private void setLogOut() {
        PreferenceCategory logoutCategory = (PreferenceCategory) findPreference("logout");
        Preference signout = new Preference(getActivity());
        signout.setKey("signout");
        signout.setTitle(R.string.reset);
        signout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The click only opens a confirmation dialog. The neutral button starts the
                // logout, while the positive button merely closes the dialog and changes nothing.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Erase Everything?")
                        .setMessage("'Reset Rembo' will erase all your reminders and to-do information. You cannot undo this action.")
                        .setNeutralButton("Reset Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Indeterminate progress dialog that stays up until WelraroLib
                                // reports either outcome; both callbacks dismiss it first.
                                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Logging out", "Please Wait", true);
                                WelraroLib.logout(new Callback<Boolean>() {
                                    @Override
                                    public void success(Boolean aBoolean) {
                                        progressDialog.dismiss();
                                        Intent intent = new Intent(getActivity(), LaunchActivity.class);
                                        // NEW_TASK together with CLEAR_TASK drops the existing
                                        // back stack, so back cannot return to settings after the
                                        // reset. The reset_data extra is handed to LaunchActivity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("reset_data", true);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void failure(WelraroException e) {
                                        progressDialog.dismiss();
                                        // On failure the user stays on settings with only a short
                                        // toast; the logout is not retried.
                                        Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        })
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });
        logoutCategory.addPreference(signout);
    }
}
