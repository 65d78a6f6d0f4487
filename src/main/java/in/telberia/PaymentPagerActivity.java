/*
 * Shows a two-page card payment screen, with debit at page 0 and credit at page 1, under a title
 * bar and a tab strip. PaymentAdapter builds a CardPaymentFragment for each page. Swiping fires
 * onPageSelected and tapping a tab fires tabClick, and both show the indicator view under the
 * chosen tab and hide the other. The title icon returns to MainActivity, while the back image just
 * closes this screen.
 */
package in.telberia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.telberia.fragments.CardPaymentFragment;
import in.telberia.fragments.CommonFragmentActivity;

public class PaymentPagerActivity extends CommonFragmentActivity{
	private LinearLayout titleLayout;
	private ImageView ivIcon,ivBack;
	private TextView tv_subtitle;
	private View viewDebit,viewCredit;
	ViewPager mViewPager;
	PaymentAdapter payAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_payment);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);
		tv_subtitle.setText(getString(R.string.lbl_payment));

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);
		viewDebit=findViewById(R.id.view_debit);
		viewCredit=findViewById(R.id.view_credit);
		payAdapter = new PaymentAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(payAdapter);
		// Keeps the tab indicators in step when the user swipes instead of tapping a tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					viewDebit.setVisibility(View.VISIBLE);
					viewCredit.setVisibility(View.INVISIBLE);
				}else if(position == 1){
					viewDebit.setVisibility(View.INVISIBLE);
					viewCredit.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Matches the clicked view by identity against the two title images, so clicks from any other
	 * view do nothing.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(PaymentPagerActivity.this,
						MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and closes the activities
				// above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (v == ivBack) {
				finish();
				// The exit animation is set right after finish so this screen slides out to the
				// right.
				overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_right);
			}
		}
	};

	public class PaymentAdapter extends FragmentPagerAdapter {

		public PaymentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			switch (i) {
			case 0:
				fragment = new CardPaymentFragment("debit");
				break;

			case 1:
				fragment = new CardPaymentFragment("credit");
				break;
			default:
				fragment = new CardPaymentFragment("debit");
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 is titled Credit.
			return position == 0 ? "Debit"
					: "Credit";
		}
	}

	/**
	 * Scrolls smoothly to the tapped page and sets the indicators at once. A page change also
	 * triggers onPageSelected, which sets the same state.
	 */
	public void tabClick(View v){
		if (v.getId() == R.id.lay_debit) {
			mViewPager.setCurrentItem(0, true);
			viewDebit.setVisibility(View.VISIBLE);
			viewCredit.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.lay_credit) {
			mViewPager.setCurrentItem(1, true);
			viewDebit.setVisibility(View.INVISIBLE);
			viewCredit.setVisibility(View.VISIBLE);
		}
	}

}
