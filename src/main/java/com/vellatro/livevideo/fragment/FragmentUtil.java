/*
 * Keeps one lazily built instance per screen fragment and moves them on and off the activity's
 * layout by pairing fragment transactions with showing or hiding the container views found in the
 * window's decor view. Most screens live in a static map under a string key, while the channel
 * list has its own field and two flags, because it is added once and afterwards only its container
 * is toggled. A static last-fragment reference, set by callers through setLastFragment, receives
 * forwarded key presses and becomes the predecessor of the next fragment that showFragment pushes
 * onto the back stack. releaseFragments drops every cached instance and resets that shared state,
 * so the next getter call builds fresh fragments.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class FragmentUtil {

    final static String TAG = FragmentUtil.class.getSimpleName();

    /**
     * Cache for every getter except the channel list. Each getter owns one fixed key, so two
     * getters using different keys always yield different instances. Entries live until
     * releaseFragments clears the whole map.
     */
    private static Map<String, BaseFragment> fragmentsMap = new HashMap<String, BaseFragment>();

    /**
     * Held outside the map so that releaseFragments can also clear its liveVideoActivity reference
     * before dropping it.
     */
    private static ChannelListFragment fChannelListFragment = null;

    /**
     * Set once showChannelListFragment has added the fragment. While it is true, later shows only
     * make the container visible again. Only releaseFragments resets it.
     */
    public static boolean isChannelListCreated = false;

    /**
     * True while the channel list container is shown. Together with isChannelListCreated it
     * decides whether ChannelListOnKeyDown forwards keys.
     */
    public static boolean isChannelListVisible = false;

    /**
     * Each getter follows this pattern: look up its key, build and store the fragment on the first
     * call, and return that same object on every later call until releaseFragments clears the map.
     */
    public static BaseFragment getEngineeringSetupFragment() {
        BaseFragment engineeringSetupFragment = fragmentsMap.get("engineeringSetupFragment");
        if (engineeringSetupFragment == null) {
            engineeringSetupFragment = new EngineeringSetupFragment();
            fragmentsMap.put("engineeringSetupFragment", engineeringSetupFragment);
        }
        return engineeringSetupFragment;
    }

    public static BaseFragment getSettingsOptionsFragment() {
        BaseFragment settingsOptionsFragment = fragmentsMap.get("settingsOptionsFragment");
        if (settingsOptionsFragment == null) {
            settingsOptionsFragment = new SettingsOptionsFragment();
            fragmentsMap.put("settingsOptionsFragment", settingsOptionsFragment);
        }
        return settingsOptionsFragment;
    }

    public static BaseFragment getTransferChannellistSettingsFragment() {
        BaseFragment fTransferChannellistSettingsFragment = fragmentsMap.get("fTransferChannellistSettingsFragment");
        if (fTransferChannellistSettingsFragment == null) {
            fTransferChannellistSettingsFragment = new SettingTransferChannelListFragment();
            fragmentsMap.put("fTransferChannellistSettingsFragment", fTransferChannellistSettingsFragment);
        }
        return fTransferChannellistSettingsFragment;
    }

    public static BaseFragment getOneKeyToImportFragment() {
        BaseFragment fOneKeyToImportFragment = fragmentsMap.get("fOneKeyToImportFragment");
        if (fOneKeyToImportFragment == null) {
            fOneKeyToImportFragment = new OneKeyToImportFragment();
            fragmentsMap.put("fOneKeyToImportFragment", fOneKeyToImportFragment);
        }
        return fOneKeyToImportFragment;
    }

    public static BaseFragment getOneKeyToExportFragment() {
        BaseFragment fOneKeyToExportFragment = fragmentsMap.get("fOneKeyToExportFragment");
        if (fOneKeyToExportFragment == null) {
            fOneKeyToExportFragment = new OneKeyToExportFragment();
            fragmentsMap.put("fOneKeyToExportFragment", fOneKeyToExportFragment);
        }
        return fOneKeyToExportFragment;
    }

    public static BaseFragment getSelectSignalSourceFragment() {
        BaseFragment fSelectSignalSourceFragment = fragmentsMap.get("fSelectSignalSourceFragment");
        if (fSelectSignalSourceFragment == null) {
            fSelectSignalSourceFragment = new SelectSignalSourceFragment();
            fragmentsMap.put("fSelectSignalSourceFragment", fSelectSignalSourceFragment);
        }
        return fSelectSignalSourceFragment;
    }

    public static BaseFragment getSwitchSignalSourcesFragment() {
        BaseFragment fSwitchSignalSourcesFragment = fragmentsMap.get("fSwitchSignalSourcesFragment");
        if (fSwitchSignalSourcesFragment == null) {
            fSwitchSignalSourcesFragment = new SwitchSignalSourcesFragment();
            fragmentsMap.put("fSwitchSignalSourcesFragment", fSwitchSignalSourcesFragment);
        }
        return fSwitchSignalSourcesFragment;
    }


    public static BaseFragment getSelectLanguageFragment() {
        BaseFragment fSelectLanguageFragment = fragmentsMap.get("fSelectLanguageFragment");
        if (fSelectLanguageFragment == null) {
            fSelectLanguageFragment = new SelectLanguageFragment();
            fragmentsMap.put("fSelectLanguageFragment", fSelectLanguageFragment);
        }
        return fSelectLanguageFragment;
    }

    public static BaseFragment getSearchProgressFragment() {
        BaseFragment fSearchProgressFragment = fragmentsMap.get("fSearchProgressFragment");
        if (fSearchProgressFragment == null) {
            fSearchProgressFragment = new SearchProgressFragment();
            fragmentsMap.put("fSearchProgressFragment", fSearchProgressFragment);
        }
        return fSearchProgressFragment;
    }


    public static BaseFragment getMenuFragment() {
        BaseFragment fMenuFragment = fragmentsMap.get("fMenuFragment");
        if (fMenuFragment == null) {
            fMenuFragment = new MenuFragment();
            fragmentsMap.put("fMenuFragment", fMenuFragment);
        }
        return fMenuFragment;
    }

    /**
     * Builds a ManualSearchFragment under its own key, separate from getQuickFragment's, so the
     * two getters return two distinct instances of the same class.
     */
    public static BaseFragment getManualSettingFragment() {
        BaseFragment fManualSettingFragment = fragmentsMap.get("fManualSettingFragment");
        if (fManualSettingFragment == null) {
            fManualSettingFragment = new ManualSearchFragment();
            fragmentsMap.put("fManualSettingFragment", fManualSettingFragment);
        }
        return fManualSettingFragment;
    }

    /**
     * Same class as getManualSettingFragment but cached under "fQuickFragment", so state set on
     * one instance is not seen by the other.
     */
    public static BaseFragment getQuickFragment() {
        BaseFragment fQuickFragment = fragmentsMap.get("fQuickFragment");
        if (fQuickFragment == null) {
            fQuickFragment = new ManualSearchFragment();
            fragmentsMap.put("fQuickFragment", fQuickFragment);
        }
        return fQuickFragment;
    }

    public static BaseFragment getUserGuideFragment() {
        BaseFragment fUserGuideFragment = fragmentsMap.get("fUserGuideFragment");
        if (fUserGuideFragment == null) {
            fUserGuideFragment = new UserGuideFragment();
            fragmentsMap.put("fUserGuideFragment", fUserGuideFragment);
        }
        return fUserGuideFragment;
    }

    public static BaseFragment getDeviceInfoFragment() {
        BaseFragment fDeviceInfoFragment = fragmentsMap.get("fDeviceInfoFragment");
        if (fDeviceInfoFragment == null) {
            fDeviceInfoFragment = new DeviceInfoFragment();
            fragmentsMap.put("fDeviceInfoFragment", fDeviceInfoFragment);
        }
        return fDeviceInfoFragment;
    }

    public static BaseFragment getAboutFragment() {
        BaseFragment fAboutFragment = fragmentsMap.get("fAboutFragment");
        if (fAboutFragment == null) {
            fAboutFragment = new AboutFragment();
            fragmentsMap.put("fAboutFragment", fAboutFragment);
        }
        return fAboutFragment;
    }

    public static BaseFragment getUpdateDetectFragment() {
        BaseFragment fUpdateDetectFragment = fragmentsMap.get("fUpdateDetectFragment");
        if (fUpdateDetectFragment == null) {
            fUpdateDetectFragment = new UpdateDetectFragment();
            fragmentsMap.put("fUpdateDetectFragment", fUpdateDetectFragment);
        }
        return fUpdateDetectFragment;
    }

    public static BaseFragment getChannelSettingsFragment() {
        BaseFragment fChannelSettingFragment = fragmentsMap.get("fChannelSettingFragment");
        if (fChannelSettingFragment == null) {
            fChannelSettingFragment = new ChannelSettingFragment();
            fragmentsMap.put("fChannelSettingFragment", fChannelSettingFragment);
        }
        return fChannelSettingFragment;
    }

    /**
     * Lazily built like the others, but it returns the concrete ChannelListFragment type, which
     * the channel list show and key methods below use directly.
     */
    public static ChannelListFragment getChannelListFragment() {
        if (fChannelListFragment == null) {
            fChannelListFragment = new ChannelListFragment();
        }
        return fChannelListFragment;
    }

    public static BaseFragment getExitAppFragment() {
        BaseFragment fExitAppFragment = fragmentsMap.get("fExitAppFragment");
        if (fExitAppFragment == null) {
            fExitAppFragment = new ExitAppFragment();
            fragmentsMap.put("fExitAppFragment", fExitAppFragment);
        }
        return fExitAppFragment;
    }

    public static BaseFragment getSearchSelectFragment() {
        BaseFragment fSearchSelectFragment = fragmentsMap.get("fSearchSelectFragment");
        if (fSearchSelectFragment == null) {
            fSearchSelectFragment = new SearchSelectFragment();
            fragmentsMap.put("fSearchSelectFragment", fSearchSelectFragment);
        }
        return fSearchSelectFragment;
    }

    public static BaseFragment getSettingFragment() {
        BaseFragment fSettingFragment = fragmentsMap.get("fSettingFragment");
        if (fSettingFragment == null) {
            fSettingFragment = new SettingFragment();
            fragmentsMap.put("fSettingFragment", fSettingFragment);
        }
        return fSettingFragment;
    }

    public static BaseFragment getAboutSelectFragment() {
        BaseFragment fAboutSelectFragment = fragmentsMap.get("fAboutSelectFragment");
        if (fAboutSelectFragment == null) {
            fAboutSelectFragment = new AboutSelectFragment();
            fragmentsMap.put("fAboutSelectFragment", fAboutSelectFragment);
        }
        return fAboutSelectFragment;
    }

    public static BaseFragment getDvbPluginFragment() {
        BaseFragment fDvbPluginFragment = fragmentsMap.get("fDvbPluginFragment");
        if (fDvbPluginFragment == null) {
            fDvbPluginFragment = new DvbPluginFragment();
            fragmentsMap.put("fDvbPluginFragment", fDvbPluginFragment);
        }
        return fDvbPluginFragment;
    }

    /**
     * Dropping the references does not remove any fragment from a FragmentManager; it only makes
     * every getter build a new instance next time. The channel list flags are reset too, so the
     * next showChannelListFragment runs its add path again instead of merely showing the
     * container.
     */
    public static void releaseFragments() {
        fragmentsMap.clear();
        if (fChannelListFragment != null) {
            // Done before nulling the field, because afterwards the fragment can no longer be
            // reached from here.
            fChannelListFragment.liveVideoActivity = null;
            fChannelListFragment = null;
        }
        isChannelListCreated = false;
        isChannelListVisible = false;
        lastFragment = null;
    }

    /* all key envent will be delivered to last Fragment. call last Fragment OnKeyDown. */
    private static BaseFragment lastFragment;
    /**
     * Returns 0 when either argument is null, when no last fragment has been set, or when that
     * fragment is not visible. Otherwise it returns the last fragment's own onKeyDown result
     * unchanged.
     */
    public static int onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        int result = 0;

        LogUtil.debug(TAG, "onKeyDown: lastFragment is " + lastFragment);
        if (activity != null && event != null) {
            LogUtil.debug(TAG, event.toString());
            if (lastFragment != null) {
                LogUtil.debug(TAG, "lastFragment is not null");
                // A fragment removed by hideFragment is no longer added and so is not visible,
                // which means it stops receiving keys even while it is still the last fragment.
                if (lastFragment.isVisible()) {
                    LogUtil.debug(TAG, "lastFragment is visible");
                    result = lastFragment.onKeyDown(keyCode, event);
                }
            }
        } else {
            LogUtil.error(TAG, "onKeyDown activity or event is null");
        }

        return result;
    }

    /**
     * Only stores the reference. showFragment reads it but never updates it, so callers set it
     * themselves when later keys and back-stack handling should target a newly shown fragment.
     */
    public static void setLastFragment(BaseFragment fgmt) {
        lastFragment = fgmt;
    }

    public static BaseFragment getLastFragment() {
        LogUtil.debug(TAG, "lastFragment is " + lastFragment);
        return lastFragment;
    }

    /**
     * Both arguments must be non-null, or only an error is logged. The container is made visible
     * and its id saved on the fragment before the transaction, so hideFragment and popBackStack
     * can find that container later through getContainerId.
     */
    public static void showFragment(Activity activity, BaseFragment fgmt, int container, boolean bAddToStack) {
        if (activity != null && fgmt != null) {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            View view = activity.getWindow().getDecorView();

            if (view != null) {
                showContainer(view, container);
                fgmt.setContainerId(container);
            }

            // An already added fragment is only shown again. In that case the back stack and
            // predecessor are left as they are, whatever bAddToStack says.
            if (fgmt.isAdded()) {
                ft.show(fgmt).commit();
                // executePendingTransactions runs the committed transaction at once, so the
                // fragment is shown by the time this method returns.
                fm.executePendingTransactions();
            } else {
                if (bAddToStack) {
                    // Records the current last fragment as predecessor and hides its container, so
                    // only the new fragment's container stays visible. Because showContainer
                    // already ran above, if both fragments use the same container id, that
                    // container ends up hidden.
                    fgmt.setPreFragment(lastFragment);
                    if (lastFragment != null) {
                        hideContainer(view, lastFragment.getContainerId());
                    }

                    ft.add(container, fgmt);
                    ft.addToBackStack(null);
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state, at the cost of the change possibly being lost on restore.
                    // The plain commit in the branch below throws IllegalStateException in that
                    // situation.
                    ft.commitAllowingStateLoss();
                } else {
                    // Without a back-stack entry, a Back press or popBackStack will not undo this
                    // add; the fragment stays until a hideFragment call removes it.
                    ft.add(container, fgmt).commit();
                }
                fm.executePendingTransactions();
            }
        } else {
            LogUtil.error(TAG, "showFragment activity or fgmt is null");
        }
    }

    /* hide fragment, that will destroy the fragment's view. */
    public static void hideFragment(Activity activity, BaseFragment fgmt) {
        // Hides the container id that showFragment stored on the fragment, then removes the
        // fragment if it is added. The removal is committed without executePendingTransactions, so
        // it runs later on the main thread rather than before this method returns.
        if (activity != null && fgmt != null) {
            FragmentManager fm = activity.getFragmentManager();
            View view = activity.getWindow().getDecorView();

            if ((view != null) && (fgmt instanceof BaseFragment)) {
                int container = fgmt.getContainerId();
                View vContainer = view.findViewById(container);
                // If no view has that id, the visibility step is skipped and only the removal
                // below runs.
                if (vContainer != null) {
                    vContainer.setVisibility(View.GONE);
                }
            }

            if (fgmt.isAdded()) {
                FragmentTransaction ftHide = fm.beginTransaction();
                ftHide.remove(fgmt);
                ftHide.commit();
            }
        } else {
            LogUtil.error(TAG, "hideFragment activity or fgmt is null");
        }
    }

    /**
     * Same as the two-argument version, except that the container id comes from the caller instead
     * of the id recorded on the fragment.
     */
    public static void hideFragment(Activity activity, BaseFragment fgmt, int container) {
        if (activity != null && fgmt != null) {
            FragmentManager fm = activity.getFragmentManager();
            View view = activity.getWindow().getDecorView();

            if (view != null) {
                View vContainer = view.findViewById(container);
                if (vContainer != null) {
                    vContainer.setVisibility(View.GONE);
                }
            }

            if (fgmt.isAdded()) {
                FragmentTransaction ftHide = fm.beginTransaction();
                ftHide.remove(fgmt);
                ftHide.commit();
            }
        } else {
            LogUtil.error(TAG, "hideFragment activity or fgmt is null");
        }
    }

    /**
     * Looks the id up under the given view and makes it VISIBLE. A null view, or an id with no
     * matching view, is silently ignored.
     */
    public static void showContainer(View v, int container) {
        if (v != null) {
            View vContainer = v.findViewById(container);
            if (vContainer != null) {
                vContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counterpart of showContainer. GONE also gives up the container's layout space, unlike
     * INVISIBLE.
     */
    public static void hideContainer(View v, int container) {
        if (v != null) {
            View vContainer = v.findViewById(container);
            if (vContainer != null) {
                vContainer.setVisibility(View.GONE);
            }
        }
    }

    public static void popBackStack(FragmentManager fm) {
        if (fm == null) {
            LogUtil.error(TAG, "popBackStack fm is null");
        } else {
            // Pops only the top back-stack entry and waits until that pop has run, so the fragment
            // added by the matching showFragment call is gone before a container is shown again.
            fm.popBackStackImmediate();

            // The pop does not change lastFragment, so this re-shows the container of whichever
            // fragment was last passed to setLastFragment. If that fragment has no activity,
            // nothing is shown.
            if (lastFragment != null) {
                Activity activity = lastFragment.getActivity();
                if (activity != null) {
                    View v = activity.getWindow().getDecorView();
                    showContainer(v, lastFragment.getContainerId());
                }
            }
        }
    }

    /**
     * Passing null with POP_BACK_STACK_INCLUSIVE pops every entry. The call returns true when
     * something was popped, so the loop ends at the first call that finds the stack empty. Unlike
     * popBackStack, no container is shown again afterwards.
     */
    public static void popAllBackStack(FragmentManager fm) {
        boolean ret = false;
        if (fm == null) {
            LogUtil.error(TAG, "popAllBackStack fm is null");
        } else {
            do {
                try {
                    ret = fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (ret);
        }
    }

    /**
     * These callback helpers just forward to ILiveVideo. A null callback throws
     * NullPointerException.
     */
    public static void clearScreen(ILiveVideo callback) {
        callback.clearScreen();
    }

    public static void showSmallTip(ILiveVideo callback, int strId) {
        callback.showSmallTip(strId);
    }

    public static void showBanner(ILiveVideo callback) {
        callback.showBanner();
    }

    /**
     * Reads the stored "menu_password_enable" flag, which is false when absent. When it is true,
     * the password dialog is shown instead of the menu, and bAddToStack goes unused.
     */
    public static void showMenu(Activity activity, boolean bAddToStack) {
        if (SPUtil.getBoolean("menu_password_enable", false)) {
            DialogFragmentUtil.showDialog(activity.getFragmentManager(), DialogFragmentUtil.getMenuPasswordInputDialog(), "MenuPasswordInputDialog");
        } else {
            showMenuFragment(activity, bAddToStack);
        }
    }

    /**
     * Wraps showFragment with the cached menu fragment and the menu container. Setting
     * lastFragment is left to the caller.
     */
    public static void showMenuFragment(Activity activity, boolean bAddToStack) {
        if (activity == null) {
            LogUtil.error(TAG, "showMenuFragment activity is null");
        } else {
            showFragment(activity, getMenuFragment(), R.id.fl_livevideo_menu_container, bAddToStack);
        }
    }

    /**
     * The channel list never goes on the back stack. The first call adds or re-shows the fragment,
     * runs the transaction at once and sets both flags; every later call until releaseFragments
     * only makes the container visible. If the decor view is null, nothing happens and the flags
     * stay unchanged.
     */
    public static void showChannelListFragment(Activity activity) {
        if (activity == null) {
            LogUtil.error(TAG, "showChannelListFragment activity is null");
        } else {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            View view = activity.getWindow().getDecorView();
            int container = R.id.fl_livevideo_channel_list_container;

            if (view != null) {
                if (isChannelListCreated) {
                    showContainer(view, container);
                    isChannelListVisible = true;
                } else {
                    // Showing an instance that is already added, instead of adding it again,
                    // avoids FragmentManager's IllegalStateException for a fragment added twice.
                    if (getChannelListFragment().isAdded()) {
                        ft.show(getChannelListFragment()).commit();
                        fm.executePendingTransactions();
                    } else {
                        ft.add(container, getChannelListFragment()).commit();
                        fm.executePendingTransactions();
                    }
                    showContainer(view, container);
                    isChannelListCreated = true;
                    isChannelListVisible = true;
                }
            }
        }
    }

    /**
     * Only sets the container to GONE. The fragment stays added, so the next
     * showChannelListFragment makes it visible again without a transaction.
     */
    public static void hideChannelListFragment(Activity activity) {
        if (activity == null) {
            LogUtil.error(TAG, "hideChannelListFragment activity is null");
        } else {
            int container = R.id.fl_livevideo_channel_list_container;
            View view = activity.getWindow().getDecorView();

            if (view != null) {
                hideContainer(view, container);
                isChannelListVisible = false;
            }
        }
    }

    /**
     * Returns 0 without calling the fragment unless the list has been created and its container is
     * marked visible. Otherwise it passes the fragment's own result back unchanged.
     */
    public static int ChannelListOnKeyDown(int keyCode, KeyEvent event) {
        int result = 0;

        if (event == null) {
            LogUtil.error(TAG, "ChannelListOnKeyDown event is null");
        } else {
            if (isChannelListCreated && isChannelListVisible) {
                result = getChannelListFragment().onKeyDown(keyCode, event);
            }
        }

        return result;
    }

}
