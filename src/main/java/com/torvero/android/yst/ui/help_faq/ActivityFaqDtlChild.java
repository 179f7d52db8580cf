/*
 * Displays one FAQ answer from the intent's "id", "title" and "content" extras and asks whether it
 * helped. Opening the page sends a click count for the id. Pressing yes or no sends the matching
 * count, stores the choice under a preference key made of the class name plus the id, and switches
 * the footer. Because initViews reads that stored step back, a later visit shows the answered
 * footer instead of the yes/no buttons.
 */
package com.torvero.android.yst.ui.help_faq;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.yst.dao.Faq_CountYesNoDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.XmlUtils;

public class ActivityFaqDtlChild extends BaseActivity{
	
	private String mContent;
	
	private String mTitle,mID;
	
	private View yst_layout_foot1,yst_layout_foot2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(getApplicationContext(),"yst_activity_faq_dtlchild"));
        
        mID = getIntent().getStringExtra("id");
        mTitle = getIntent().getStringExtra("title");
        mContent = getIntent().getStringExtra("content");
        
        debug("___param/title:"+mTitle+","+mContent);
        
        initViews();
        
        // Each opening of the page records one click for this id; the callback ignores the result.
        runClickEvent();
    }
    
    private void runClickEvent() {
    	Faq_CountYesNoDao dao = new Faq_CountYesNoDao(this);
    	dao.tableType = Faq_CountYesNoDao.CONST_CLICK;
    	dao.qid = mID;
    	dao.loadData(new Yst_BaseDao.IDaoCallback() {
			
			@Override
			public void exec(boolean result, Object obj) {
			}
		});
	}

	@Override
    protected void initViews() {
    	super.initViews();
		
    	((TextView)findViewById(getId("title"))).setText(mTitle);
    	((TextView)findViewById(getId("content"))).setText(mContent);
    	
    	View v = findViewById(getId("yst_top_info"));
    	if(v != null)
    		v.setVisibility(View.GONE);
    	
    	findViewById(getId("yst_btn_footer_service")).setOnClickListener(this);
    	findViewById(getId("yst_btn_yes")).setOnClickListener(this);
    	findViewById(getId("yst_btn_no")).setOnClickListener(this);
    	
    	yst_layout_foot1 = findViewById(getId("yst_layout_foot1"));
    	yst_layout_foot2 = findViewById(getId("yst_layout_foot2"));
    	// Example: id "12" gives the key "ActivityFaqDtlChild12"; a missing key yields "0", which
    	// shows the yes/no footer.
    	String step = XmlUtils.getFromXml(this, getClass().getSimpleName()+mID, "0");
    	setStatus(step);
    }
    
    /**
     * Maps the stored step to the footer. "0" or empty shows the question footer. "1" shows the
     * answered footer with the service button hidden. "2" shows it with the service button left as
     * it was. Any other value leaves the views unchanged.
     */
    private void setStatus(String step) {
    	if("0".equals(step) || isEmpty(step)){
    		yst_layout_foot1.setVisibility(View.VISIBLE);
        	yst_layout_foot2.setVisibility(View.GONE);
    	}else if("1".equals(step)){
    		yst_layout_foot2.setVisibility(View.VISIBLE);
        	yst_layout_foot1.setVisibility(View.GONE);
        	findViewById(getId("yst_btn_footer_service")).setVisibility(View.GONE);
        	((TextView)findViewById(getId("txt_info"))).setText("很高兴能帮到你。");
    	}else if("2".equals(step)){
    		yst_layout_foot2.setVisibility(View.VISIBLE);
        	yst_layout_foot1.setVisibility(View.GONE);
    		((TextView)findViewById(getId("txt_info"))).setText("很抱歉这些对你没帮助。");
    	}
	}

	@Override
    public void onClick(View v) {
    	super.onClick(v);
    	// The service button calls openServiceUser and then closes this page.
    	if(v.getId() == getId("yst_btn_footer_service")){
    		openServiceUser();
    		finish();
    	}else if(v.getId() == getId("yst_btn_yes")){
    		setUserResult(true);
    	}else if(v.getId() == getId("yst_btn_no")){
    		setUserResult(false);
    		yst_layout_foot2.setVisibility(View.VISIBLE);
        	yst_layout_foot1.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The choice is saved and the footer switched before the count request is made, and the
     * callback ignores the outcome, so the page reflects the answer whether or not the request
     * succeeds.
     */
    private void setUserResult(boolean yes) {
    	debug("yes="+yes);
    	Faq_CountYesNoDao dao = new Faq_CountYesNoDao(this);
    	
    	if(yes)
    		dao.tableType = Faq_CountYesNoDao.CONST_YES;
    	else
    		dao.tableType = Faq_CountYesNoDao.CONST_NO;
    	
    	dao.qid = mID;
    	if(yes)
    		saveStatus("1");
    	else
    		saveStatus("2");
    	
    	dao.loadData(new Yst_BaseDao.IDaoCallback() {
			
			@Override
			public void exec(boolean result, Object obj) {
			}
		});
    	
    	
    }

    /**
     * Persisting and redisplaying in one step keeps the visible footer and the stored step in
     * agreement.
     */
    protected void saveStatus(String value) {
		XmlUtils.saveToXml(this, getClass().getSimpleName()+mID, value);
		setStatus(value);
	}
    
}
