/*
 * Builds an activity's top bar from views already in its layout: a centred title, a logo, a back
 * button and two right-hand image buttons. Each part is shown only when both its action and its
 * views are present. The constructors turn flags into ActionBarAction objects and pass them to
 * init: the back action calls onBackPressed, and the logo, search and notification actions start
 * fixed screens. init stores the actions, sets visibility and makes this object the click
 * listener, and onClick maps a tapped view's id back to its stored action. updateBadge sets the
 * notification count independently of the rest.
 */
package com.zenrovan.social_delivery.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrovan.social_delivery.AboutUsActivity;
import com.zenrovan.social_delivery.NotificationListActivity;
import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.SearchListActivity_;

public class ActionBar implements View.OnClickListener {
	
	
	/* Constants    							  */
	public static final int ACTIONBAR_LOGO 					= R.id.actionbar_btn_logo;
	public static final int ACTIONBAR_TITLE 				= R.id.actionbar_title_txt;
	public static final int ACTIONBAR_BACK_BUTTON 			= R.id.actionbar_btn_back;
	public static final int ACTIONBAR_CONTAINER_BACK_BUTTON 	= R.id.actionbar_container_btn_back;
	public static final int ACTIONBAR_ACTION1_BUTTON 		= R.id.actionbar_btn_right1;
	public static final int ACTIONBAR_CONTAINER_ACTION1_BUTTON 	= R.id.actionbar_container_btn_right1;
	public static final int ACTIONBAR_ACTION2_BUTTON 		= R.id.actionbar_btn_right2;
	public static final int ACTIONBAR_CONTAINER_ACTION2_BUTTON 	= R.id.actionbar_container_btn_right2;
	public static final int ACTIONBAR_NOTIFICATION_BADGE 	= R.id.actionbar_notification_badge;

	/* Attributes    							  */
	private Activity mActivity;
	/**
	 * Null when the slot is unused; onClick checks each one before calling it.
	 */
	private ActionBarAction mActionBack;
	private ActionBarAction mActionLogo;
	private ActionBarAction mAction1;
	private ActionBarAction mAction2;
		
	/* Constructor    							  */
	public ActionBar(final Activity activity, String title, boolean includeBackButton) {
		
		// The back action has no drawable, but unlike the right-hand buttons the back slot is
		// shown regardless of getDrawable.
		ActionBarAction actionBack = null;
		if(includeBackButton) {
			actionBack = new ActionBarAction() {				
				@Override
				public void onClick() {
					activity.onBackPressed();
				}

				@Override
				public Drawable getDrawable() {
					return null;
				}
			};
		}
		
		// A titled bar with no logo and no right-hand actions.
		init(activity, title, null, actionBack, null, null);
	}
	
	public ActionBar(final Activity activity, String title, boolean includeBackButton, ActionBarAction action1) {
		
		ActionBarAction actionBack = null;
		if(includeBackButton) {
			actionBack = new ActionBarAction() {				
				@Override
				public void onClick() {
					activity.onBackPressed();
				}

				@Override
				public Drawable getDrawable() {
					return null;
				}
			};
		}
		
		// action1 must return a drawable, or its slot stays hidden.
		init(activity, title, null, actionBack, action1, null);
	}
	
	public ActionBar(final Activity activity, String title, boolean includeBackButton, ActionBarAction action1, ActionBarAction action2) {
		
		ActionBarAction actionBack = null;
		if(includeBackButton) {
			actionBack = new ActionBarAction() {				
				@Override
				public void onClick() {
					activity.onBackPressed();
				}

				@Override
				public Drawable getDrawable() {
					return null;
				}
			};
		}
		
		// Both right-hand actions are optional; passing null for one hides its slot.
		init(activity, title, null, actionBack, action1, action2);
	}
	
	/**
	 * A home-style bar with no title or back button; each flag adds one built-in action.
	 */
	public ActionBar(final Activity activity, boolean includeLogo, boolean includeAction1, boolean includeAction2) {
		
		ActionBarAction actionLogo = null;
		if(includeLogo) {
			actionLogo = new ActionBarAction() {				
				@Override
				public void onClick() {
					activity.startActivity(new Intent(activity.getApplicationContext(), AboutUsActivity.class));
				}

				@Override
				public Drawable getDrawable() {
					return null;
				}
			};
		}
		
		ActionBarAction action1 = null;
		if(includeAction1) {
			action1 = new ActionBarAction() {					
					@Override
					public void onClick() {
						activity.startActivity(new Intent(activity.getApplicationContext(), SearchListActivity_.class));
					}

					@Override
					public Drawable getDrawable() {
						// This drawable is what lets init show slot 1.
						return activity.getResources().getDrawable(R.drawable.ic_action_search);
					}
			};
		}
		
		ActionBarAction action2 = null;
		if(includeAction2) {
			action2	 = new ActionBarAction() {				
				@Override
				public void onClick() {
					activity.startActivity(new Intent(activity.getApplicationContext(), NotificationListActivity.class));
				}

				@Override
				public Drawable getDrawable() {
					return activity.getResources().getDrawable(R.drawable.ic_action_notifications);
				}
			};
		}
		
		// The null title hides the centred text, and the null back action hides the back
		// container.
		init(activity, null, actionLogo, null, action1, action2);
	}
	
	/* Initialization Helper	    			  */
	private void init(Activity activity, String title, ActionBarAction actionLogo, ActionBarAction actionBack, ActionBarAction action1, ActionBarAction action2) {
		mActivity 		= activity;
		mActionBack 	= actionBack;
		mActionLogo 	= actionLogo;
		mAction1 		= action1;
		mAction2 		= action2;
		
		// Any of these views may be absent from the layout, so every branch below checks for null
		// before using one.
		TextView 	 txtTitle 						= (TextView)mActivity.findViewById(ACTIONBAR_TITLE);
		View 	 actionBarLogo  					= mActivity.findViewById(ACTIONBAR_LOGO);
	    View 	 actionBackButton			 		= mActivity.findViewById(ACTIONBAR_BACK_BUTTON);
	    View 	 actionBackContainer 			 	= mActivity.findViewById(ACTIONBAR_CONTAINER_BACK_BUTTON);	      
	    View     actionBarAction1Container   		= mActivity.findViewById(ACTIONBAR_CONTAINER_ACTION1_BUTTON);
	    View     actionBarAction1Button 			= mActivity.findViewById(ACTIONBAR_ACTION1_BUTTON);
	    View     actionBarAction2Container   		= mActivity.findViewById(ACTIONBAR_CONTAINER_ACTION2_BUTTON);
	    View     actionBarAction2Button 			= mActivity.findViewById(ACTIONBAR_ACTION2_BUTTON);
		
	    // A title such as "Cart" is shown as text; a null title hides the view.
	    if(title != null && txtTitle != null) { // titulo en el medio
	    	txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(title);
	    } else if (txtTitle != null) { // sin titulo en el medio
	    	txtTitle.setVisibility(View.GONE);
	    }
	    
	    if(actionLogo != null && actionBarLogo != null) { // logo
	    	actionBarLogo.setVisibility(View.VISIBLE);
	    	actionBarLogo.setOnClickListener(this);
	    } else if(actionBarLogo != null) { // logo
	    	actionBarLogo.setVisibility(View.GONE);
		}
	    
		// The back listener goes on the button while visibility is set on its container, so both
		// views must exist for the button to work.
		if(actionBack != null && actionBackContainer != null && actionBackButton != null) { // Boton atras
		    actionBackContainer.setVisibility(View.VISIBLE);
		    actionBackButton.setOnClickListener(this); 
		} else if(actionBackContainer != null) { // Boton atras
		    actionBackContainer.setVisibility(View.GONE);
		}
	    
		if(action1 != null && actionBarAction1Container != null && actionBarAction1Button != null) { // Boton de accion derecha 1
    			actionBarAction1Container.setVisibility(View.VISIBLE);
				((ImageButton)actionBarAction1Button).setOnClickListener(this);
				// A slot with an action but no drawable is first made visible and then hidden
				// again here, so it keeps a click listener but cannot be seen.
				if(action1.getDrawable() != null) {
					((ImageButton)actionBarAction1Button).setImageDrawable(action1.getDrawable());
				} else { 
					actionBarAction1Container.setVisibility(View.GONE); // si no tengo imagen, oculto container
				}
    		
    	} else if (actionBarAction1Container != null) { // si no tengo data, oculto container
    		actionBarAction1Container.setVisibility(View.GONE);
    	}
	    
		// Same rules as slot 1.
		if(action2 != null && actionBarAction2Container != null && actionBarAction2Button != null) { // Boton de accion derecha 2
    		actionBarAction2Container.setVisibility(View.VISIBLE);
    		((ImageButton)actionBarAction2Button).setOnClickListener(this);
			if(action2.getDrawable() != null) {
				((ImageButton)actionBarAction2Button).setImageDrawable(action2.getDrawable());				
			} else { 
				actionBarAction2Container.setVisibility(View.GONE); // si no tengo imagen, oculto container	
			}	    		
    	} else if (actionBarAction2Container != null) { // si no tengo data, oculto container
    		actionBarAction2Container.setVisibility(View.GONE);
    	}
		
	}
	
	/* Badge  	    							  */
	public void updateBadge(int badgeValue) {
		// A value of 3 shows "3"; 0 or any negative value hides the badge.
		if(badgeValue > 0) {
			// There is no null check here, so the layout must contain the badge view.
			mActivity.findViewById(ACTIONBAR_NOTIFICATION_BADGE).setVisibility(View.VISIBLE);
			((TextView)mActivity.findViewById(ACTIONBAR_NOTIFICATION_BADGE)).setText(badgeValue + "");		
		} else {
			mActivity.findViewById(ACTIONBAR_NOTIFICATION_BADGE).setVisibility(View.GONE);
		}
	}
	
	
	/* ClickListener Overrides  	    			  */
	@Override
	public void onClick(View v) {
	    // Dispatches by view id; any other id falls to default and is ignored.
	    switch (v.getId()) {
	    	case ACTIONBAR_BACK_BUTTON: {
	    		if(mActionBack != null)
	    			mActionBack.onClick();
	    		break;
	    	}
	    	case ACTIONBAR_LOGO: {
	    		if(mActionLogo != null)
	    			mActionLogo.onClick();
	    		break;
	    	}	    
			case ACTIONBAR_ACTION2_BUTTON: {
				if(mAction2 != null)
					mAction2.onClick();				
				break;
			}
			case ACTIONBAR_ACTION1_BUTTON: {
				if(mAction1 != null)
					mAction1.onClick();				
				break;
			}
	       
	      	default:
	      		break;	      
	    }
	}
	
	/* Interfaces Helper    			  */
	public interface ActionBarAction {
		/**
		 * Called from onClick when the matching view is tapped.
		 */
		void onClick();
		/**
		 * Returning null hides a right-hand slot; the value is ignored for the back and logo
		 * slots.
		 */
		Drawable getDrawable();
	}
}
