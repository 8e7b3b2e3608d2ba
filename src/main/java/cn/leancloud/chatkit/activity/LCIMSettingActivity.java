/*
 * Shows the other member of a chat conversation and lets the current user open that member's home
 * page, report them, mute the conversation, and block or unblock them. onCreate reads the
 * conversation id from the intent and picks the partner's id from the members. It then builds the
 * views and loads the partner's profile in the background. Each onResume re-reads the block state
 * through a cloud function and the mute state through a conversation query. Only after each reply
 * does the activity attach itself as that toggle's listener, so the initial setChecked does not
 * send a mute or block request.
 */
package cn.leancloud.chatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.leancloud.chatkit.R;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationsQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LCIMSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private String fromConversationId;
  private String userId;
  private AVIMConversation conv;
  /**
   * Last known server state for the two toggles; isBlack is also the value a toggle is rolled back
   * to when a block request fails.
   */
  private boolean isMuted = false;
  private boolean isBlack = false;

  private ImageView userAvatar;
  private TextView userName;
  private TextView userProfile;
  private ToggleButton notifyToggle;
  private ToggleButton blackToggle;

  /**
   * Stays null until initData's query succeeds; both click handlers return early while it is null.
   */
  private AVUser avUser;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lcim_setting_activity);
    // 初始化参数
    fromConversationId = getIntent().getStringExtra(LCIMConstants.CONVERSATION_ID);
    Log.i("id===", fromConversationId);
    conv = AVIMClient.getInstance(AVUser.getCurrentUser()).getConversation(fromConversationId);

    // the other member of the conversation is the user shown on this page
    for (String id:conv.getMembers()){
      Log.i("id===aaaa", id);
      // Every member other than the current user overwrites userId, so with several others the
      // last one iterated wins, and with none userId stays null.
      if (!id.equals(AVUser.getCurrentUser().getObjectId())){
        userId = id;
      }
    }

    // initView must run first because initData's callback writes into the views it looks up.
    initView();
    initData();
  }


  private void initView() {
    View backBtn = findViewById(R.id.lcim_back);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    userAvatar = (ImageView) findViewById(R.id.user_avatar);
    userName = (TextView) findViewById(R.id.user_name);
    userProfile = (TextView) findViewById(R.id.user_profile);
    LinearLayout reportLayout = (LinearLayout) findViewById(R.id.lcim_report);

    notifyToggle = (ToggleButton) findViewById(R.id.notify_togg);
    blackToggle = (ToggleButton) findViewById(R.id.black_togg);


    reportLayout.setOnClickListener(this);
    findViewById(R.id.lcim_page_info).setOnClickListener(this);

  }

  private void initData() {
    // The profile is fetched by the partner id found in onCreate; an error or a null user leaves
    // the page with its layout defaults.
    AVQuery.getQuery(AVUser.class).getInBackground(userId, new GetCallback<AVUser>() {
      @Override
      public void done(AVUser user, AVException e) {
        if (e == null && user != null) {
          avUser = user;
          // Any exception while building the avatar request, such as a missing avatar file, is
          // swallowed so the name and description still fill in.
          try {
            Picasso.with(LCIMSettingActivity.this).load(user.getAVFile("avatar").getUrl()).placeholder(R.drawable.lcim_default_avatar_icon).into(userAvatar);
          } catch (Exception exception) {
          }
          userName.setText(user.getUsername());
          // The description only replaces the layout's text when it is non-empty.
          if (!TextUtils.isEmpty(user.getString("desc"))) {
            userProfile.setText(user.getString("desc"));
          }
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Both checks run on every resume, so coming back to the page refreshes the toggles from the
    // server.
    checkStatus();
    checkMuted();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.lcim_page_info) {
      if (avUser == null) {
        return;
      }
      AVUser user = AVUser.getCurrentUser();
      String userId = (user != null) ? user.getObjectId() : "";

      String targetId = fromConversationId;

      Intent intent = new Intent();
      // The target activity is resolved by a class name under the app's package, not a class
      // reference; it receives the loaded profile as "user" and a boolean "flag".
      intent.setClassName(getPackageName(), getPackageName() + ".me.MyHomePageActivity");
      intent.putExtra("user", avUser);
      intent.putExtra("flag", userId.equals(targetId));
      startActivity(intent);
    } else if (id == R.id.lcim_report) {
      if (avUser == null) {
        return;
      }
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("targetUserId", avUser.getObjectId());
      // The cloud function gets only the partner's object id; the toast reports its outcome.
      AVCloud.callFunctionInBackground("reportUser", params, new FunctionCallback<Object>() {
        @Override
        public void done(Object o, AVException e) {
          // The toast tells success only when the cloud call reported no error.
          Toast.makeText(LCIMSettingActivity.this, e == null ? "举报成功" : "操作失败", Toast.LENGTH_SHORT).show();
        }
      });

    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    int id = buttonView.getId();
    // Checked means muted, so the toggle state maps directly onto mute or unmute.
    if (id == R.id.notify_togg) {
      if (isChecked) {
        mute();
      } else {
        unmute();
      }
    } else if (id == R.id.black_togg) {
      // The new checked value is passed on, and addBlack picks blockUser or unblockUser from it.
      addBlack(isChecked);
    }
  }

  private void checkMuted() {
    AVIMConversationsQuery query = AVIMClient.getInstance(AVUser.getCurrentUser()).getConversationsQuery();
    query.whereEqualTo("objectId", fromConversationId);
    query.findInBackground(new AVIMConversationQueryCallback() {
      @Override
      public void done(List<AVIMConversation> list, AVIMException e) {
        // Uses the first matched conversation; an error or an empty result leaves the toggle as is.
        Object ismu = (e == null && list != null && !list.isEmpty()) ? list.get(0).get("mu") : null;
        Log.i("ismu--", ismu + "===");
        if (ismu != null && ismu instanceof Boolean) {
          isMuted = (Boolean) ismu;
          notifyToggle.setChecked(isMuted);

        }
        // The listener is attached whether or not the query succeeded, and always after
        // setChecked, so the initial state never triggers mute or unmute.
        notifyToggle.setOnCheckedChangeListener(LCIMSettingActivity.this);


      }
    });
  }

  private void checkStatus() {
    if (AVUser.getCurrentUser() ==null){
      return ;
    }
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("userId", AVUser.getCurrentUser().getObjectId());
    params.put("targetUserId", userId);
    AVCloud.callFunctionInBackground("getUserRelationData", params, new FunctionCallback() {
      @Override
      public void done(Object object, AVException e) {
        if (e == null && object != null) {
          // A cast failure or a missing "blocked" value (null unboxing) is caught here, leaving
          // the toggle unchanged.
          try {
            Map<String, Object> result = (Map<String, Object>) object;
            boolean isBlock = (Boolean) result.get("blocked");
            isBlack = isBlock;
            blackToggle.setChecked(isBlack);
          } catch (Exception exception) {
          }
        }
        // attach the listener only after the initial state is set
        blackToggle.setOnCheckedChangeListener(LCIMSettingActivity.this);

      }
    });


  }


  private void mute() {
    // The result is only logged; on failure neither the toggle nor isMuted is reverted.
    conv.mute(new AVIMConversationCallback() {
      @Override
      public void done(AVIMException e) {
        if (e == null) {
          Log.i("mute==", "chenggong");
        } else {
          Log.i("mute==", e.getMessage());
        }
      }
    });
  }

  private void unmute() {
    // Any unmute error is ignored.
    conv.unmute(new AVIMConversationCallback() {
      @Override
      public void done(AVIMException e) {
      }
    });
  }

  /**
   * The parameter shadows the field, so the field is reached through
   * LCIMSettingActivity.this.isBlack in the callbacks.
   */
  private void addBlack(final boolean isBlack) {
    if (!isBlack) {
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("userId", AVUser.getCurrentUser().getObjectId());
      params.put("targetUserId", userId);

      AVCloud.callFunctionInBackground("unblockUser", params, new FunctionCallback() {
        @Override
        public void done(Object object, AVException e) {
          if (e == null) {
            // Recording the new state on success makes it the rollback target for the next failed
            // request.
            LCIMSettingActivity.this.isBlack = false;
          } else {
            // The listener is removed while rolling back so setChecked does not re-enter addBlack
            // and send the opposite request. For example, switching on, a failed blockUser, and a
            // field still false silently set the toggle back to false.
            blackToggle.setOnCheckedChangeListener(null);
            blackToggle.setChecked(LCIMSettingActivity.this.isBlack);
            blackToggle.setOnCheckedChangeListener(LCIMSettingActivity.this);
            shortShowToast(e.getMessage());
          }
        }
      });


    } else {

      Map<String, Object> params = new HashMap<String, Object>();
      params.put("userId", AVUser.getCurrentUser().getObjectId());
      params.put("targetUserId", userId);
      AVCloud.callFunctionInBackground("blockUser", params, new FunctionCallback() {
        @Override
        public void done(Object object, AVException e) {
          if (e == null) {
            LCIMSettingActivity.this.isBlack = true;
          } else {
            // Same rollback as the unblock branch: the toggle returns to the last confirmed state
            // without firing the listener.
            blackToggle.setOnCheckedChangeListener(null);
            blackToggle.setChecked(LCIMSettingActivity.this.isBlack);
            blackToggle.setOnCheckedChangeListener(LCIMSettingActivity.this);
            shortShowToast(e.getMessage());
          }
        }
      });


    }
  }


  private void shortShowToast(String content) {
    Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
  }


}
