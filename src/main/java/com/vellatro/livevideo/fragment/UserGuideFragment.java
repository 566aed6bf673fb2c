/*
 * Shows a paged user guide: each guide image is decoded into a bitmap and added to a ViewFlipper,
 * and a RadioGroup marks the current page. Left and right D-pad presses flip pages and keep
 * showIndex, the flipper and the checked radio button in step. The DOXTV build drops the third
 * image and the sixth radio button. Direction presses are also recorded as letters, and an exact
 * match of the whole buffer can toggle logging, mail the app or dongle logs, or start and stop a
 * demo mode. onDetach clears the image views and recycles the bitmaps.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.DVBDemoUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Description：用户向导
 */
public class UserGuideFragment extends BaseFragment {
    static final String TAG = UserGuideFragment.class.getSimpleName();
    private ViewFlipper vFlipper;
    private RadioGroup radioGroup;
    /**
     * Index of the page being shown, used for both pictures and radioButtons.
     */
    private int showIndex = 0;
    /**
     * Chosen in onCreateView together with radioButtons. The pairs have equal lengths (6 and 6, or
     * 5 and 5), so one index serves both arrays.
     */
    private int[] pictures = null;
    // 打印logcat的密码
    private StringBuilder inputKey;
    /**
     * Letters are U, D, L and R, one per D-pad direction. The longest code has 8 letters, and that
     * length also caps the input buffer.
     */
    private static final String KEY_LOG_OPEN = "UUUUU";
    private static final String KEY_LOG_SEND = "DDDDD";
    private static final String KEY_DONGLELOG_SEND = "UUUUDDDD";
    private static final String KEY_DVB_DEMO = "LLLLL";
    /**
     * Kept so that onDetach can recycle every decoded bitmap.
     */
    private ArrayList<Bitmap> listBitmaps;
    /**
     * Looked up in the activity's window and not in this fragment's view. It may be null, so every
     * use checks it.
     */
    private ImageView ivTestingWatermark;
    int[] userGuidePicture = {
            R.drawable.user_guid_01,
            R.drawable.user_guid_02,
            R.drawable.user_guid_03,
            R.drawable.user_guid_04,
            R.drawable.user_guid_05,
            R.drawable.user_guid_06
    };

    /**
     * Same list as userGuidePicture without user_guid_03.
     */
    int[] userGuidePictureWithoutOtt = {
            R.drawable.user_guid_01,
            R.drawable.user_guid_02,
            R.drawable.user_guid_04,
            R.drawable.user_guid_05,
            R.drawable.user_guid_06
    };

    private int radioButtons[] = null;
    int radioButtonGroup[] = {
            R.id.user_guide_radio1,
            R.id.user_guide_radio2,
            R.id.user_guide_radio3,
            R.id.user_guide_radio4,
            R.id.user_guide_radio5,
            R.id.user_guide_radio6
    };

    int radioButtonGroupWithoutOtt[] = {
            R.id.user_guide_radio1,
            R.id.user_guide_radio2,
            R.id.user_guide_radio3,
            R.id.user_guide_radio4,
            R.id.user_guide_radio5
    };

    /**
     * Singleton demo helper, initialised in onAttach.
     */
    DVBDemoUtil dvbDemoUtil = DVBDemoUtil.getInstance();

    @Override
    public void onAttach(Activity activity) {
        dvbDemoUtil.init();
        super.onAttach(activity);
        inputKey = new StringBuilder();
        // Found through the decor view because the fragment's own view does not exist yet during
        // onAttach.
        ivTestingWatermark = (ImageView) activity.getWindow().getDecorView().findViewById(R.id.iv_testing_watermark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG,"UserGuideFragment onCreateView!");
        View view = inflater.inflate(R.layout.fragment_user_guide, container, false);
        this.vFlipper = (ViewFlipper) view.findViewById(R.id.user_guide_view_flipper);
        this.radioGroup = (RadioGroup) view.findViewById(R.id.rg_show_select);

        if (Configs.APK_DID != Configs.DID.DOXTV) {
            pictures = userGuidePicture;
            radioButtons = radioButtonGroup;
        }
        else {
            pictures = userGuidePictureWithoutOtt;
            radioButtons = radioButtonGroupWithoutOtt;
            // Only five pages exist in this branch, so the sixth indicator is hidden.
            view.findViewById(R.id.user_guide_radio6).setVisibility(View.GONE);
        }

        // The new flipper starts on its first child, so the index is reset to match.
        showIndex = 0;
        listBitmaps = new ArrayList<Bitmap>();
        // Children are added in array order, so flipper child i shows pictures[i] and pairs with
        // radioButtons[i].
        for (int i = 0; i < pictures.length; i++) {
            Bitmap btp = getBitmap(pictures[i]);
            listBitmaps.add(btp);
            this.vFlipper.addView(getImageView(btp));
        }

        return view;
    }

    @Override
    public void onResume() {
        // Restores the indicator to match showIndex when the fragment becomes visible.
        radioGroup.check(radioButtons[showIndex]);
        super.onResume();
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Left and right record a letter and also flip the page. Up and down only record a letter,
        // and Back pops this fragment.
        switch (keyCode){

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                inputKey("R");
                moveRight();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                inputKey("L");
                moveLeft();
                break;

            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(getActivity().getFragmentManager());
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                inputKey("U");
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                inputKey("D");
                break;

        }

        // Returns 1 for every key, including keys with no case here.
        return 1;
    }

    // 打开打印的密码
    private void inputKey(String key) {
        // The buffer grows only while it is shorter than 8 letters and is not cleared during an
        // attachment. A code therefore triggers only when it exactly matches all presses since
        // attach. For example, RUUUUU never matches UUUUU, and once 8 letters are stored further
        // presses are ignored.
        if(inputKey.length() < KEY_DONGLELOG_SEND.length()) {
            inputKey.append(key);
            if(KEY_LOG_OPEN.equals(inputKey.toString())) {
                // Each match of UUUUU flips the current LogUtil.DEBUG state and shows or hides the
                // testing watermark to match.
                if(!LogUtil.DEBUG) {
                    LogUtil.debug(TAG, "open logcat");
                    LogUtil.turnON();
                    Toast.makeText(getActivity(), "调试模式：开", Toast.LENGTH_SHORT).show();
                    if (ivTestingWatermark != null) {
                        ivTestingWatermark.setVisibility(View.VISIBLE);
                    }
                    LogUtil.debug(TAG, "open logcat");
                } else {
                    LogUtil.debug(TAG,"close logcat");
                    LogUtil.turnOFF();
                    Toast.makeText(getActivity(), "调试模式：关", Toast.LENGTH_SHORT).show();
                    if (ivTestingWatermark != null) {
                        ivTestingWatermark.setVisibility(View.GONE);
                    }
                    LogUtil.debug(TAG,"close logcat");
                }
            } else if (KEY_LOG_SEND.equals(inputKey.toString())) {
                // Sending requires a working network; otherwise only an error is logged and a
                // toast is shown.
                if (NetUtil.isNetworkOk()) {
                    LogUtil.debug(TAG, "send log by mail");
                    LogUtil.sendAppLogByMail();
                    Toast.makeText(getActivity(), "调试信息邮件已发送", Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.error(TAG, "Network is not available");
                    Toast.makeText(getActivity(), "网络不可用，无法发送", Toast.LENGTH_SHORT).show();
                }
            } else if (KEY_DONGLELOG_SEND.equals(inputKey.toString())) {
                if (NetUtil.isNetworkOk()) {
                    LogUtil.debug(TAG, "send dongle log by mail");
                    LogUtil.sendDongleLogByMail();
                    Toast.makeText(getActivity(), "dongle调试信息邮件已发送", Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.error(TAG, "Network is not available");
                    Toast.makeText(getActivity(), "网络不可用，无法发送", Toast.LENGTH_SHORT).show();
                }
            } else if (KEY_DVB_DEMO.equals(inputKey.toString())) {
                // The same code toggles demo mode: it starts the demo if it is not running, and
                // otherwise stops and releases it. A failed start shows a long toast asking the
                // user to check the USB drive file.
                if (!dvbDemoUtil.isStarted()) {
                    if (dvbDemoUtil.start()) {
                        Toast.makeText(getActivity(), "启动演示模式成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "启动演示模式失败，请检查U盘文件是否正确", Toast.LENGTH_LONG).show();
                    }
                } else {
                    dvbDemoUtil.stop();
                    dvbDemoUtil.release();
                    Toast.makeText(getActivity(), "退出演示模式", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


    private void moveRight() {
        // Stops at the last page. For example, with five pictures, index 4 cannot move right.
        if (showIndex < pictures.length - 1) {
            showIndex++;
            vFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.user_guide_left_in));
            vFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.user_guide_left_out));
            vFlipper.showNext();
            if (showIndex >= 0 && showIndex < pictures.length)
                radioGroup.check(radioButtons[showIndex]);
        }
    }

    private void moveLeft() {
        // Stops at the first page, so index 0 cannot move left.
        if (showIndex > 0) {
            showIndex--;
            vFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.user_guide_right_in));
            vFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),  R.anim.user_guide_right_out));
            vFlipper.showPrevious();
            if (showIndex >= 0 && showIndex < pictures.length)
                radioGroup.check(radioButtons[showIndex]);
        }
    }

    private ImageView getImageView(Bitmap btp) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(btp);
        return imageView;
    }

    /**
     * Decodes at full resolution (sample size 1) in RGB_565, which uses 2 bytes per pixel instead
     * of the 4 of ARGB_8888.
     */
    private Bitmap getBitmap(int resId) {
        InputStream is = getResources().openRawResource(resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtil.error(TAG, "close stream failed");
            }
        }
    }

    @Override
    public void onDetach() {
        // Image views are cleared first so that no view still references a bitmap when it is
        // recycled. Bitmaps that are already recycled are skipped.
        inputKey = null;
        LogUtil.debug(TAG,"UserGuideFragment onDetach!");
        for(int i = 0; i < vFlipper.getChildCount(); i++) {
            ImageView imageView = (ImageView) vFlipper.getChildAt(i);
            imageView.setImageDrawable(null);
        }
        for (Bitmap btp  : listBitmaps) {
            if (!btp.isRecycled()) {
                btp.recycle();
                System.gc();
            }
        }
        super.onDetach();
    }

}
