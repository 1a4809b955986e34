/*
 * An image button that opens a popup for choosing the map display mode. setType must run before
 * the first click, because it creates the popup that the click handling and showPop use. getType
 * maps each click, throttled to one per second, to a new Observable. That Observable installs
 * listeners on the popup and shows it. It then emits the mode code for each radio selection and
 * completes when the popup is dismissed.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.obdevex.kids.R;
import com.obdevex.kids.dialog.MapUiSettingsPop;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class MapTypeView extends AppCompatImageView implements IMapTypeView {
	int mapType;
	MapUiSettingsPop mapUiSettingsPop;

	public MapTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MapTypeView(Context context) {
		super(context);
	}

	public MapTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Observable<Integer> getType() {
		return RxView.clicks(this).throttleFirst(1000, TimeUnit.MILLISECONDS)
				.flatMap(new Function<Object,
						ObservableSource<Integer>>() {
					@Override
					public ObservableSource<Integer> apply(@NonNull Object o) throws Exception {
						// flatMap merges the streams, so a subscriber receives selections from
						// every popup opening through a single subscription.
						return showDialog();
					}
				});

	}

	private ObservableSource<Integer> showDialog() {
		return Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(@NonNull final ObservableEmitter<Integer> e) throws Exception {
				// Each subscription replaces the popup's listeners, so only the most recent stream
				// receives selections and the dismiss event.
				mapUiSettingsPop.setListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
						// An unrecognised id leaves mapType unchanged, but the current value is
						// still emitted.
						switch (checkedId) {
							case R.id.uisettings_2d_btn:
								mapType = MAP_UISETTINGS_2D;
								break;
							case R.id.uisettings_3d_btn:
								mapType = MAP_UISETTINGS_3D;
								break;
							case R.id.uisettings_satellite_btn:
								mapType = MAP_UISETTINGS_SATELLITE;
								break;
						}
						if (!e.isDisposed()) {
							e.onNext(mapType);
						}
					}
				});
				mapUiSettingsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (!e.isDisposed()) {
							e.onComplete();
						}
					}
				});
				showPop();

			}
		});
	}


	private void showPop() {
		// showAsDropDown places the popup below the anchor by default; a y offset of minus the
		// height plus the top padding moves it up to overlap the button. For example, height 120
		// and padding 10 give -110.
		mapUiSettingsPop.showAsDropDown(this, 0, -getHeight() + getPaddingTop());

	}

	@Override
	public void setType(int type) {
		mapType = type;
		// Any type other than 3D or satellite falls back to the 2D button.
		int checkedId = R.id.uisettings_2d_btn;
		if (mapType == MAP_UISETTINGS_3D) {
			checkedId = R.id.uisettings_3d_btn;
		} else if (mapType == MAP_UISETTINGS_SATELLITE) {
			checkedId = R.id.uisettings_satellite_btn;
		}
		// Builds a new popup on every call, with the matching radio pre-checked; listeners set on
		// the earlier popup do not carry over.
		mapUiSettingsPop = MapUiSettingsPop.newInstance(getContext(), checkedId);
	}
}
