/*
 * Describes one dashboard tile. It holds the tile's name, a count set after construction, and an
 * icon drawable that the constructor picks once from the name.
 */
package in.telberia.holders;

import in.telberia.R;

public class DashboardData {

	public static final String APPOINTMENTS = "Appointments";
	public static final String MESSAGES = "Messages";
	public static final String Q_AND_A = "Q&A With Doctor";
	public static final String HOSPITAL_INFO = "Hospital Info";
	public static final String POST_OPCARE = "Care Plans";
	public static final String PHR = "Health Record";

	private String name = null;
	/**
	 * count stays 0 until setCount is called, and image stays 0 when the name matches no known
	 * tile.
	 */
	private int count = 0, image = 0;

	public DashboardData(String name) {
		this.name = name;
		// Matching ignores case, so "messages" also picks the messages icon. A name that matches
		// none of the six constants leaves image at 0, and a null name throws NullPointerException
		// here.
		if (this.name.equalsIgnoreCase(APPOINTMENTS))
			image = R.drawable.appointment;
		else if (this.name.equalsIgnoreCase(MESSAGES))
			image = R.drawable.messages;
		else if (this.name.equalsIgnoreCase(Q_AND_A))
			image = R.drawable.qna;
		else if (this.name.equalsIgnoreCase(HOSPITAL_INFO))
			image = R.drawable.hinfo;
		else if (this.name.equalsIgnoreCase(POST_OPCARE))
			image = R.drawable.post_care;
		else if (this.name.equalsIgnoreCase(PHR))
			image = R.drawable.new_icon;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return this.count;
	}

	public String getName() {
		return this.name;
	}

	public int getImageResource() {
		return this.image;
	}
}
