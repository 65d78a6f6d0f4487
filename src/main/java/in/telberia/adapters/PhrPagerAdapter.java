/*
 * Supplies six health-record entry fragments to a view pager and gives callers each one's current
 * entry data. The constructor creates the fragments and fixes their page order in a list that
 * getItem and getCount read. instantiateItem then swaps each typed field for the fragment the
 * FragmentManager returns for that page, so the getters below delegate to that instance.
 */
package in.telberia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import in.telberia.fragments.BloodSugar_fragment;
import in.telberia.fragments.Bmi_fragent;
import in.telberia.fragments.Bp_fragment;
import in.telberia.fragments.DailyActivity_fragment;
import in.telberia.fragments.Temperature_fragment;
import in.telberia.fragments.pulse_fragment;
import in.telberia.phrclass.BloodSugarClass;
import in.telberia.phrclass.BmiBusinessClass;
import in.telberia.phrclass.BpClss;
import in.telberia.phrclass.DailyActivityClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over six PHR fragments, each created once along with the adapter. The getters below read
 * entry details from the instances the pager actually attaches, which may be restored ones.
 */
public class PhrPagerAdapter extends FragmentPagerAdapter {

	private Bmi_fragent Bmi_Fragment = new Bmi_fragent();
	private BloodSugar_fragment BloodSugar_Fragment = new BloodSugar_fragment();
	private Bp_fragment Bp_Fragment = new Bp_fragment();
	private pulse_fragment Pulse_Fragment = new pulse_fragment();
	private Temperature_fragment Temp_Fragment = new Temperature_fragment();
	private DailyActivity_fragment Activity_Fragmernt = new DailyActivity_fragment();
	/**
	 * Page positions come from the insertion order in the constructor: 0 BMI, 1 blood sugar, 2
	 * daily activity, 3 blood pressure, 4 pulse, 5 temperature.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public PhrPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments.add(Bmi_Fragment);
		fragments.add(BloodSugar_Fragment);
		fragments.add(Activity_Fragmernt);
		fragments.add(Bp_Fragment);
		fragments.add(Pulse_Fragment);
		fragments.add(Temp_Fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		// Each case must match the constructor's list order; if positions 2 and 3 were swapped in
		// the list, the cast at case 2 would throw ClassCastException.
		switch (position) {
		case 0: Bmi_Fragment = (Bmi_fragent) f; break;
		case 1: BloodSugar_Fragment = (BloodSugar_fragment) f; break;
		case 2: Activity_Fragmernt = (DailyActivity_fragment) f; break;
		case 3: Bp_Fragment = (Bp_fragment) f; break;
		case 4: Pulse_Fragment = (pulse_fragment) f; break;
		case 5: Temp_Fragment = (Temperature_fragment) f; break;
		}
		return f;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	/**
	 * Until the pager has instantiated a page, the matching field still holds the fragment made
	 * when the adapter was built.
	 */
	public BmiBusinessClass getBmi(){
	return	Bmi_Fragment.getBmiDetails();
	}

	public BloodSugarClass getBloodSugar(){
		return	BloodSugar_Fragment.getGulcoseDetails();
		}
	public BpClss getBp(){
		return	Bp_Fragment.getBpDetails();
		}

	public String getPulseDetails(){
		return	Pulse_Fragment.getPulseDetails();
		}


	public String getTempDetails(){
		return	Temp_Fragment.getTempDetails();
		}

	public DailyActivityClass getActivityDetails(){
		return	Activity_Fragmernt.getActivityDetails();
		}
}
