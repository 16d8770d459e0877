/*
 * Lets the user toggle message notifications: a local push switch that takes effect at once and,
 * for a logged-in user, ten server-side switches. The server switches are filled from
 * ApiClient.getUserSetting when the screen opens and have no listeners of their own. Their changes
 * are gathered only when finish runs: saveSettings compares them with the fetched UserSetting and
 * sends everything in one saveUserSetting call. The banner back icon and onBackClick both call the
 * overridden finish, so saving happens when the user leaves the screen.
 */
package com.solvalor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserSetting;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;

public class SettingMessageActivity extends BaseActivity{
    
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.lay_frg_setting_messages);
        
        TextView tvTitle = (TextView)findViewById(R.id.base_banner_text_title);
        tvTitle.setText("消息提醒");
        tvTitle.setVisibility(TextView.VISIBLE);
        // The back icon closes the screen through finish, which is also where pending server
        // settings are saved.
        ImageView centerIcon = (ImageView)findViewById(R.id.base_banner_back_left);
        centerIcon.setVisibility(View.VISIBLE);
        centerIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        initSwitches();
    }
    
    

    @Override
    protected boolean showBackButton() {
        return true;
    }



    @Override
    public void onBackClick() {
        finish();
    }



    @Override
    public void onClick(View v) {
        
    }
    
    
    /**
     * Local push switch; its state is read from and written through MessageActivity rather than
     * the server.
     */
    Switch pushSwitch;
    
    /**
     * Server-side switches, each matched by a same-named *_state() accessor and string field on
     * UserSetting; they stay null unless a user is logged in.
     */
    Switch systemSwitch;
    Switch commentSwitch;
    Switch favSwitch;
    Switch othersSwitch;
    Switch privatelySwitch;
    
    Switch aboutUsersSwitch;
    Switch likesSwitch;
    Switch followSwitch;
    Switch addedSwitch;
    Switch commentZanSwitch;

    /**
     * Holds the settings as fetched and stays null until getUserSetting succeeds; saveSettings
     * does nothing while it is null, so a failed load never sends values back to the server.
     */
    UserSetting userSetting = null;
    public void initSwitches(){
        
        pushSwitch =  (Switch) findViewById(R.id.lay_setting_msg_push);
        // The listener is attached before the initial setChecked, so if the stored push state
        // differs from the layout's default checked state, that setChecked call fires pushSetting
        // once with the current value.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                MessageActivity.pushSetting(SettingMessageActivity.this,isChecked?"1":"0");
            }
        });
        pushSwitch.setChecked(MessageActivity.isPushEnabled(this));
        
        // the remaining switches are server-side settings and need a logged-in user
        if(!UserSession.isLoggedIn()){
            return;
        }
        
        // The container of server-side switches is made visible only on this logged-in path.
        findViewById(R.id.lay_setting_loginswitchs_lay).setVisibility(View.VISIBLE);
        
        systemSwitch =  (Switch) findViewById(R.id.lay_setting_msg_system);
        commentSwitch =  (Switch) findViewById(R.id.lay_setting_msg_comment);
        favSwitch =  (Switch) findViewById(R.id.lay_setting_msg_fav);
        othersSwitch =  (Switch) findViewById(R.id.lay_setting_msg_other);
        privatelySwitch =  (Switch) findViewById(R.id.lay_setting_msg_privately);
        aboutUsersSwitch =  (Switch) findViewById(R.id.lay_setting_msg_about_me);
        likesSwitch =  (Switch) findViewById(R.id.lay_setting_msg_likes);
        followSwitch =  (Switch) findViewById(R.id.lay_setting_msg_follow);
        addedSwitch =  (Switch) findViewById(R.id.lay_setting_msg_join_collect);
        commentZanSwitch =  (Switch) findViewById(R.id.lay_setting_msg_zan);
        
        
        // The loading state covers the screen until the request answers; both callbacks hide it.
        showStateView(STATE_LOADING);
        ApiClient.getUserSetting(this,new ResultCallback(){
            @Override
            public void onSuccess(Object pObj){
                // These switches carry no change listeners, so the setChecked calls below trigger
                // nothing; the user's edits are read back later in saveSettings.
                userSetting = (UserSetting)pObj;
                systemSwitch.setChecked(userSetting.system_state());
                commentSwitch.setChecked(userSetting.comment_state());
                favSwitch.setChecked(userSetting.fav_state());
                othersSwitch.setChecked(userSetting.others_state());
                privatelySwitch.setChecked(userSetting.privately_state());
                aboutUsersSwitch.setChecked(userSetting.aboutusers_state());
                likesSwitch.setChecked(userSetting.likes_state());
                followSwitch.setChecked(userSetting.follow_state());
                addedSwitch.setChecked(userSetting.added_state());
                commentZanSwitch.setChecked(userSetting.commentzan_state());
                hideStateView();
            }
            @Override
            public void onFailure(int pRetCode){
                // On failure userSetting stays null, so the switches keep their layout defaults
                // and nothing is saved on exit.
                UiUtils.showToast(SettingMessageActivity.this,"刷新失败");
                hideStateView();
            }
        });
    }
    
    
    /**
     * Saves before finishing; logged-out users see only the push switch, which is already applied
     * on each change.
     */
    @Override
    public void finish() {
        if(UserSession.isLoggedIn()){
            saveSettings();
        }
        super.finish();
    }

    /**
     * Only differing switches rewrite their UserSetting string field, and the request is sent only
     * if at least one differed.
     */
    void saveSettings(){
        if(userSetting == null){
            return;
        }
        
        boolean bUpdate = false;
        // When the stored state and the switch disagree, the stored value is inverted. For
        // example, system_state() true with the switch now off writes "0", and false with the
        // switch on writes "1", the same "1"/"0" form the push switch uses.
        if(userSetting.system_state() != systemSwitch.isChecked()){
            userSetting.system = userSetting.system_state()?"0":"1";
            bUpdate = true;
        }
        if(userSetting.comment_state() != commentSwitch.isChecked()){
            userSetting.comment = userSetting.comment_state()?"0":"1";
            bUpdate = true;
        }
        if(userSetting.fav_state() != favSwitch.isChecked()){
            userSetting.fav = userSetting.fav_state()?"0":"1";
            bUpdate = true;
        }
        if(userSetting.others_state() != othersSwitch.isChecked()){
            userSetting.others = userSetting.others_state()?"0":"1";
            bUpdate = true;
        }
        if(userSetting.privately_state() != privatelySwitch.isChecked()){
            userSetting.privately = userSetting.privately_state()?"0":"1";
            bUpdate = true;
        }

        if(userSetting.aboutusers_state() != aboutUsersSwitch.isChecked()){
            userSetting.aboutusers = userSetting.aboutusers_state()?"0":"1";
            bUpdate = true;
        }
        
        if(userSetting.likes_state() != likesSwitch.isChecked()){
            userSetting.likes = userSetting.likes_state()?"0":"1";
            bUpdate = true;
        }
        if(userSetting.follow_state() != followSwitch.isChecked()){
            userSetting.follow = userSetting.follow_state()?"0":"1";
            bUpdate = true;
        }
        if(userSetting.added_state() != addedSwitch.isChecked()){
            userSetting.added = userSetting.added_state()?"0":"1";
            bUpdate = true;
        }
        
        if(userSetting.commentzan_state() != commentZanSwitch.isChecked()){
            userSetting.commentzan = userSetting.commentzan_state()?"0":"1";
            bUpdate = true;
        }
        
        // No request is sent when every switch matches its fetched state.
        if(!bUpdate){
            return;
        }
        

        // Arguments are positional, and here likes, follow and added come before aboutusers,
        // unlike the comparison order above; keep this list in step with saveUserSetting when
        // editing. The application context is used because the request and its toasts can complete
        // after this activity has finished.
        ApiClient.saveUserSetting(getApplicationContext(),
                                UserSession.getUid(),userSetting.system,
                                userSetting.comment,
                                userSetting.fav,
                                userSetting.others,
                                userSetting.privately,
                                userSetting.likes,
                                userSetting.follow,
                                userSetting.added,
                                userSetting.aboutusers,
                                userSetting.commentzan, new ResultCallback(){
            @Override
            public void onSuccess(Object retObj){
                UiUtils.showToast(getApplicationContext(), "保存设置成功!");
            }
            
            @Override
            public void onFailure(int errCode){
                UiUtils.showToast(getApplicationContext(), "保存设置失败!");
            }
        });
    }
    
}
