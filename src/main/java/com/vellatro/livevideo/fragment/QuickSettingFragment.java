/*
 * Lets the user edit a quick-search frequency, symbol rate and QAM order with remote-control keys,
 * and saves them in the "icast" shared preferences. onCreateView loads the saved values and splits
 * the frequency and symbol rate into per-digit arrays shown in the digit TextViews of each row. It
 * then installs one key listener on all three rows. ENTER on a focused row starts editing, up/down
 * changes the selected digit or QAM order, and left/right moves between digits. A second ENTER
 * rebuilds the numbers from the digits and stores them. The committed values also sit in public
 * static fields, where other code can read them.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;

public class QuickSettingFragment extends BaseFragment {
    static final String TAG = QuickSettingFragment.class.getSimpleName();

    RelativeLayout rlQuickFreq,rlQuickSymbol,rlQuickMod;
    public View QuickSettingFrequency;

    RelativeLayout tkb,tx;
    int manuaFrequency = 0;
    int manuaKbps = 0;
	
    /**
     * Last loaded or committed values, shared by every instance. frequency and kbpsymbol change
     * only in onCreateView and updateDataFromUI, while mQuickMod changes on each up/down press on
     * the QAM row.
     */
    public static int frequency = 0;
	public static int kbpsymbol = 0;
	public static int mQuickMod = 0;
	
	SharedPreferences prefs; 

    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	/**
	 * Besides building the view, this is where the saved settings are read, so reopening the
	 * fragment always shows the stored values rather than unsaved digit edits.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogUtil.trace(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_quick_search_setting, container, false);

	    rlQuickFreq = (RelativeLayout) view.findViewById(R.id.rlQuickFreq);
	    rlQuickSymbol = (RelativeLayout) view.findViewById(R.id.rlQuickSymbol); 
	    rlQuickMod = (RelativeLayout) view.findViewById(R.id.rlQuickMod);
	    
	    Button searchQuickButton = (Button)view.findViewById(R.id.searchQuickButton);
	    
	    rlQuickFreq.setFocusable(true);
	    rlQuickFreq.requestFocus();
	    rlQuickFreq.requestFocusFromTouch();
	    
	    // Before the confirm dialog opens, a one-shot back-stack listener is registered. When this
	    // fragment is on top again, the listener removes itself and puts focus back on the
	    // frequency row.
	    searchQuickButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity != null) {
						activity.getFragmentManager().addOnBackStackChangedListener(
								new FragmentManager.OnBackStackChangedListener() {
									@Override
									public void onBackStackChanged() {
										if (FragmentUtil.getLastFragment() == FragmentUtil.getQuickFragment()) {
											activity.getFragmentManager().removeOnBackStackChangedListener(this);
											rlQuickFreq.requestFocus();
										}
									}
								});
					}
					LogUtil.trace(TAG, "mannulClickListener.startClicked()");
					DialogFragmentUtil.showDialog(getFragmentManager(), DialogFragmentUtil.getQuickSearchDialog(), "QuickSearchConfirmDialog");
				}
	    });

	    int childCount = rlQuickFreq.getChildCount();
		// Defaults apply on first run: 498 for frequency, 6875 for symbol rate and 64 for QAM.
		prefs = getActivity().getSharedPreferences("icast", Context.MODE_PRIVATE);
		frequency = prefs.getInt("quick_search_freq", 498);
		kbpsymbol = prefs.getInt("quick_search_sym", 6875);
		mQuickMod = prefs.getInt("quick_search_qam", 64);
		
		if (frequency < 0) {
			frequency = 0;
		}
		
	    // Child 0 is the title, so digits fill children from last to first. With 4 children and
	    // 498: i=3 gives digit 8, i=2 gives 9, i=1 gives 4, and the array becomes [4,9,8]. Only as
	    // many low-order digits as there are digit children are kept.
	    for (int i = childCount - 1, number = frequency; i > 0; i--) {
	  		TextView txView = (TextView) rlQuickFreq.getChildAt(i);
	  		mQuickFreq[i - 1] = number % 10;
	  		txView.setText(Integer.toString(mQuickFreq[i - 1]));
	  		number = number / 10;
		}
	    
		childCount = rlQuickSymbol.getChildCount();
		if (kbpsymbol < 0) {
			kbpsymbol = 0;
		}
		for (int i = childCount - 1, number = kbpsymbol; i > 0; i--) {
			TextView txView = (TextView) rlQuickSymbol.getChildAt(i);
			mQuickSymbol[i - 1] = number % 10;
			txView.setText(Integer.toString(mQuickSymbol[i - 1]));
			number = number / 10;
		}
	    
		childCount = rlQuickMod.getChildCount();
		if (mQuickMod < 0) {
			mQuickMod = 64;
		}
		// The QAM row shows its value as a single text in child 1; a negative stored value falls
		// back to 64.
		TextView txView = (TextView) rlQuickMod.getChildAt(1);
		txView.setText(Integer.toString(mQuickMod) + "QAM");

		// Shared by all three rows. Edit state lives in mIsInput, mCurRl, mChildEleNum and
		// mCurChildIndex, so only one row is edited at a time.
		View.OnKeyListener onKeyListener = new View.OnKeyListener() {
             @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isProcessed = false;
                // Key-up events are always consumed, so only key-down drives editing. Key-downs
                // outside edit mode, other than ENTER or CENTER, return false and leave normal
                // focus movement working.
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    isProcessed = true;
                } else {
                    if(!mIsInput && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode ==KeyEvent.KEYCODE_DPAD_CENTER)) {
                        mIsInput = true;
                        // First child is TextView(title), so start index is 1.
                        int layoutId = v.getId();
                        // The row is looked up again through the activity by the focused view's id
                        // and kept in mCurRl for later key presses and for onKeyDown.
                        mCurRl = (RelativeLayout) QuickSettingFragment.this.getActivity().findViewById(layoutId);
                        mChildEleNum = mCurRl.getChildCount();
                        mCurChildIndex = 1;
						if (v.getId() == R.id.rlQuickMod){
							mCurRl.getChildAt(1).setBackgroundResource(
									R.drawable.manual_setting_input_unselect_bg);
						}else {
							mCurRl.getChildAt(1).setBackgroundResource(
									R.drawable.manual_setting_num_bg);
						}
                        // Child 1 gets the selected look, and children 2 and above get the
                        // unselected item look, so the cursor starts on the first digit.
                        for(int i = 2;i < mChildEleNum;i++) {
                            mCurRl.getChildAt(i).setBackgroundResource(
                                    R.drawable.manual_setting_input_unselect_item);
                        }
                        isProcessed = true;
                    }else if(mIsInput) {
                        // Change character.
                        if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode ==KeyEvent.KEYCODE_DPAD_CENTER) {
                            mIsInput = false;
                            // Reset background, 0 index is title
                            for(int i = 1;i < mChildEleNum;i++) {
                                mCurRl.getChildAt(i).setBackgroundResource(
                                        android.R.color.transparent);
                            }
							// Digits are folded into the static fields before saving. mQuickMod
							// needs no rebuild because up/down already updates it directly.
							updateDataFromUI();
							storeSearchInfo();

                        }else if((keyCode == KeyEvent.KEYCODE_DPAD_UP)||(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                            TextView textView =(TextView) mCurRl.getChildAt(mCurChildIndex);
							if (v.getId() == R.id.rlQuickMod) {
								if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
									// Shifting doubles or halves the order, and going past either
									// end wraps around. From 256, up gives 512, which resets to
									// 16. From 16, down gives 8, which resets to 256. This cycles
									// 16, 32, 64, 128, 256.
									mQuickMod = mQuickMod << 1;
								} else {
									mQuickMod = mQuickMod >> 1;
								}
								if (mQuickMod > 256) {
									mQuickMod = 16;
								} else if (mQuickMod < 16) {
									mQuickMod = 256;
								}
								textView.setText(mQuickMod + "QAM");
							}else if (v.getId() == R.id.rlQuickFreq){
							if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
								mQuickFreq[mCurChildIndex - 1]++;
							} else {
								mQuickFreq[mCurChildIndex - 1]--;
							}
							// Each digit wraps within 0 to 9: 9 up becomes 0, and 0 down becomes
							// 9.
							if (mQuickFreq[mCurChildIndex - 1] > 9) {
								mQuickFreq[mCurChildIndex - 1] = 0;
							} else if (mQuickFreq[mCurChildIndex - 1] < 0) {
								mQuickFreq[mCurChildIndex - 1] = 9;
							}

							textView.setText(Integer.toString(mQuickFreq[mCurChildIndex - 1]));
							}else if (v.getId() == R.id.rlQuickSymbol){
								if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
									mQuickSymbol[mCurChildIndex - 1]++;
								} else {
									mQuickSymbol[mCurChildIndex - 1]--;
								}
								if (mQuickSymbol[mCurChildIndex - 1] > 9) {
									mQuickSymbol[mCurChildIndex - 1] = 0;
								} else if (mQuickSymbol[mCurChildIndex - 1] < 0) {
									mQuickSymbol[mCurChildIndex - 1] = 9;
								}

								textView.setText(Integer.toString(mQuickSymbol[mCurChildIndex - 1]));
							}
                        }
                        // Change input focus.
                        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            TextView textView =(TextView) mCurRl.getChildAt(mCurChildIndex);
                            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                // The cursor stays within children 1 to mChildEleNum-1, so left on
                                // the first digit or right on the last does nothing.
                                if(mCurChildIndex > 1) {
                                    textView.setBackgroundResource(
                                            R.drawable.manual_setting_input_unselect_item);

                                    mCurChildIndex--;

                                    ((TextView) mCurRl.getChildAt(mCurChildIndex)).setBackgroundResource(
                                            R.drawable.manual_setting_num_bg);
                                }
                            }else {
                                if(mCurChildIndex < (mChildEleNum - 1)) {
                                    textView.setBackgroundResource(
                                            R.drawable.manual_setting_input_unselect_item);

                                    mCurChildIndex++;

                                    ((TextView) mCurRl.getChildAt(mCurChildIndex)).setBackgroundResource(
                                            R.drawable.manual_setting_num_bg);
                                }
                            }
                        }
                        // Every key in edit mode is consumed, including unhandled ones, so focus
                        // cannot leave the row while editing.
                        isProcessed = true;
                    }
                }
                return isProcessed;
            }
		};
        rlQuickFreq.setOnKeyListener(onKeyListener);
        rlQuickSymbol.setOnKeyListener(onKeyListener);
		rlQuickMod.setOnKeyListener(onKeyListener);
	    return view;
	}

    /**
     * Builds the numbers from the digit arrays, most significant digit first. For example, [4,9,8]
     * gives ((0*10+4)*10+9)*10+8 = 498, and [6,8,7,5] gives 6875.
     */
    public void updateDataFromUI() {
        frequency = 0;
        for(int i = 0;i < 3;i++) {
            frequency = frequency * 10 + mQuickFreq[i];
        }

        kbpsymbol = 0;
        for(int i = 0;i < 4;i++) {
        	kbpsymbol = kbpsymbol * 10 + mQuickSymbol[i];
        }

    }

	/**
	 * Writes all three values at once. apply() saves to disk in the background, while the
	 * in-memory preferences update right away.
	 */
	private void storeSearchInfo() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("quick_search_freq", frequency);
		editor.putInt("quick_search_sym", kbpsymbol );
		editor.putInt("quick_search_qam",mQuickMod);
		editor.apply();
	}

	/**
	 * BACK clears the digit highlights and ends edit mode, then pops the back stack. Digits
	 * changed since the last ENTER are not put into the statics or preferences. Before any row has
	 * been edited, mChildEleNum is 0, so the reset loop does not run. BACK returns 1 and any other
	 * key returns 2.
	 */
	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Reset background, 0 index is title
			for(int i = 1;i < mChildEleNum;i++) {
				mCurRl.getChildAt(i).setBackgroundResource(
						android.R.color.transparent);
			}
			mIsInput = false;

			FragmentUtil.popBackStack(activity.getFragmentManager());
			return 1;
		default:
			return 2;
		}
	}

    /**
     * One slot per displayed digit: three for frequency and four for symbol rate. Index k matches
     * child k+1 of the row.
     */
    private int[] mQuickFreq = new int[3];
	private int[] mQuickSymbol = new int[4];

	/**
	 * Child index of the digit under the cursor, starting at 1 because child 0 is the title.
	 */
	private int mCurChildIndex;

    private RelativeLayout mCurRl;
    private int mChildEleNum;

    /**
     * True between the ENTER that starts editing a row and the ENTER or BACK that ends it.
     */
    private boolean mIsInput = false;
    boolean enable = true;

}
