package in.telberia.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Public-field holder for one health record row: the row layout, the eight measurement groups
 * (lay1 to lay8) and their value texts.
 */
public class HealthRecordHolder {
	public LinearLayout main_lay;
	public LinearLayout lay1, lay2, lay3, lay4, lay5, lay6, lay7, lay8;
	public TextView tvDate, tvHeight, tvWeight, tvSugar, tvSystolic, tvDysystolic, tvPulse, tvTemp, tvActivity;
	public ImageView EdtImg;
}
