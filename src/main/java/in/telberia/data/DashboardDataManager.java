package in.telberia.data;

import in.telberia.holders.DashboardData;

import java.util.ArrayList;

/**
 * Holds dashboard flags and counts in one process-wide instance. Every caller of getInstance sees
 * the same state.
 */
public class DashboardDataManager {

	//Static items which is dashboard data manager instance
	private static DashboardDataManager mMgr;
	
	//Here should be the item code from dashboard
	private static final int ITEM_APT = 4;
	private static final int ITEM_QNA = 3;
	private static final int ITEM_FEEDBACK = 5;
	
	//All custom items for dashboard
	private int msg_count, qna_count, apt_count;
	
	//Flags for status of each items
	private boolean bApt = false;
	private boolean bMsg = false;
	private boolean bQna = false;
	private boolean bFeedback = false;
	

	//Here is default constructor
	private DashboardDataManager() {};
	
	/**
	 * To get the instance for DashboardData manager, if instance is already create use it or create and return
	 * @return
	 */
	public static DashboardDataManager getInstance()
	{
		// Created lazily on first use. Every later call returns the same object.
		if(mMgr == null)
			mMgr = new DashboardDataManager();
		
		return mMgr;
	}
	
	/**
	 * Reset all old values
	 */
	public void reset() {
		bApt = false;
		bMsg = false;
		bQna = false;
		bFeedback = false;
		apt_count = 0;
		msg_count = 0;
		qna_count = 0;
	}
	
	/**
	 * To enable items from the given item codes and store the counts
	 * @param items
	 */
	public void enable(String[] items,int apt_count,int msg_count,int qna_count) {
		// Clears the flags first, so an item code left out of this call disables what an earlier
		// call enabled.
		reset();
		this.apt_count=apt_count;
		this.msg_count=msg_count;
		this.qna_count=qna_count;
		
		// Each entry must be a decimal integer, otherwise parseInt throws NumberFormatException.
		// Unknown codes are ignored, and a repeated code has no extra effect. A null array throws
		// NullPointerException.
		for(String sNum : items)
		{
			if(Integer.parseInt(sNum) == ITEM_APT) { bApt = true;continue; }
			if(Integer.parseInt(sNum) == ITEM_QNA) { bQna = true;continue; }
			if(Integer.parseInt(sNum) ==  ITEM_FEEDBACK) { bFeedback = true;continue; }
		}
	}
	
	/**
	 * To get the data list which is enabled according to the enabled flags
	 * @return
	 */
	public ArrayList<DashboardData> getDashboardDataList() {
		
		// The order is fixed: Messages, optional Q&A, Care Plans, optional Appointments, Health
		// Record, Hospital Info. Four tiles are always present.
		ArrayList<DashboardData> mDataList = new ArrayList<DashboardData>();
		DashboardData mData = null;
		
		//Message data add, it's default
		mData = new DashboardData("Messages");
		mData.setCount(msg_count);
		mDataList.add(mData);
		
		
		if(bQna) {
			mData = new DashboardData("Q&A With Doctor");
			mData.setCount(qna_count);
			mDataList.add(mData);
		}

		mData = new DashboardData("Care Plans");
		mDataList.add(mData);

		if(bApt) {
			mData = new DashboardData("Appointments");
			mData.setCount(apt_count);
			mDataList.add(mData);
		}


		mData = new DashboardData("Health Record");
		mDataList.add(mData);
		
		mData = new DashboardData("Hospital Info");
		mDataList.add(mData);
		
		return mDataList;
		
	}
	
	/*This method overrides the clone function, to make genuine Manager, if clone is not overriden
	 * then multiple Manager create problem raised and can harm the singly instance profile, so that 
	 * is why clone is here
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
	
	
}
