/*
 * Lets the user choose topics for a message thread, or for a topic list handed in by the caller,
 * or shows a thread's current topics, depending on the page-type extra. In add mode, onCreate
 * wires a search box whose text changes are debounced through searchHandler. An empty query
 * reloads the full list through initTopics. A non-empty one goes through a single-thread executor
 * back onto the UI thread, where the service is called. Results land in topics, and prepareData
 * copies them into adapterData, the list the adapter shows. Saving either sends the chosen ids to
 * the service for the message or returns the selection directly, and handleBackKey sets a result
 * only after resultCode has become RESULT_OK.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.MessageTopicAdapter;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageTopicChangeActivity extends BaseActivity {

  /**
   * Intent extra holding the page type; when it is absent onCreate falls back to
   * PAGE_TYPE_ADD_TOPIC.
   */
  public static final String CURRENT_PAGE_TYPE_KEY = "current_page_type";

  /**
   * Intent extra holding a serializable MessagePO; when it is absent the page works on a "topics"
   * extra and returns the selection instead of calling the service.
   */
  public static final String MESSAGE_KEY = "message_key";

  public static final int PAGE_TYPE_ADD_TOPIC = 0;

  /**
   * In this page type onCreate only lists the message's existing topics; no search, save or
   * selection handlers are wired.
   */
  public static final int PAGE_TYPE_CANCEL_TOPIC = 1;

  /**
   * Count of searches in flight, shared by every instance because it is static; the progress bar
   * is hidden only when it falls back to zero, and clearing the search text resets it.
   */
  private static int searchRefCount = 0;

  /**
   * A single thread, so submitted searches run in submission order; each task only posts work to
   * the UI thread.
   */
  private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  private ImageButton leftButton;

  private MXButton title_right_btn;

  private TextView titeName;

  private int currentPageType = 0;

  private ListView list;

  private ProgressBar firstloading;

  private ImageView nodata;

  private MessageTopicAdapter adapter;

  /**
   * The same list instance is handed to the adapter, so prepareData refills it in place rather
   * than reassigning it.
   */
  private List<TopicAttachmentPO> adapterData = new ArrayList<TopicAttachmentPO>();

  /**
   * Latest results from initTopics or a search; prepareData copies them into adapterData.
   */
  private List<TopicAttachmentPO> topics = new ArrayList<TopicAttachmentPO>();

  private MessagePO currentMessage = null;

  private LinearLayout search_container;

  private EditText searchName;

  private ImageView remove_icon;

  private TextView new_btn;

  private Button newTopic;

  private WBMessageService service;

  private final int TOPIC_CREATE_CODE = 0;

  /**
   * Handed to the adapter; its handleMessage has no cases, so any message it receives is dropped.
   */
  private MessageTopicChangeHandler handler = null;

  /**
   * Created only in add mode; it carries message 0 with the query string as its obj.
   */
  private Handler searchHandler = null;

  /**
   * Time of the last non-empty text change, used to debounce searches.
   */
  private long searchTimestamp = 0;

  private Intent resultIntent = new Intent();

  /**
   * Stays RESULT_CANCELED unless a save succeeds, so leaving without saving never calls setResult.
   */
  private int resultCode = Activity.RESULT_CANCELED;

  /**
   * Replaced in onCreate by the seeded selection and again in each search success by the adapter's
   * own list, so it is not always the instance created here.
   */
  private List<TopicAttachmentPO> selectTopics = new ArrayList<TopicAttachmentPO>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mx_message_change_topic);
    service = new WBMessageService();
    leftButton = ((ImageButton) findViewById(R.id.title_left_button));
    titeName = ((TextView) findViewById(R.id.title_name));
    leftButton.setVisibility(View.VISIBLE);
    leftButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        handleBackKey(null);
      }
    });
    list = (ListView) findViewById(R.id.list);
    firstloading = (ProgressBar) findViewById(R.id.firstloading);
    nodata = (ImageView) findViewById(R.id.nodata);
    search_container = (LinearLayout) findViewById(R.id.search_container);
    searchName = (EditText) findViewById(R.id.searchName);
    remove_icon = (ImageView) findViewById(R.id.remove_icon);
    new_btn = (TextView) findViewById(R.id.new_btn);
    title_right_btn = ((MXButton) findViewById(R.id.title_right_button));
    newTopic = (Button) findViewById(R.id.new_topic);
    title_right_btn.setVisibility(View.VISIBLE);
    title_right_btn.setText(R.string.mx_save);

    titeName.setText(R.string.mx_work_circle_comment_topic);

    /**
     * 获取当前的页面类型
     */
    currentPageType = getIntent().getIntExtra(CURRENT_PAGE_TYPE_KEY, PAGE_TYPE_ADD_TOPIC);
    // May be null, which switches saving to returning the selection instead of updating a message.
    currentMessage = (MessagePO) getIntent().getSerializableExtra(MESSAGE_KEY);
    handler = new MessageTopicChangeHandler();
    // The adapter receives adapterData itself plus the page type.
    adapter = new MessageTopicAdapter(this, adapterData, currentPageType);
    adapter.setHandler(handler);

    // The create-topic button is shown only when the circle manager allows topic creation.
    if (MXUIEngine.getInstance().getCircleManager().isAllowCreateTopicEnabled()) {
      newTopic.setVisibility(View.VISIBLE);
    } else {
      newTopic.setVisibility(View.GONE);
    }
    list.setAdapter(adapter);

    switch (currentPageType) {
      case PAGE_TYPE_ADD_TOPIC:
        adapter.setmOnTopicSelectListener(new MessageTopicAdapter.onTopicSelectedListener() {
          @Override
          public void onSelect(TopicAttachmentPO selectTopic) {
            // Toggles membership; contains and remove depend on TopicAttachmentPO equality, not on
            // the name match used elsewhere.
            if (selectTopics.contains(selectTopic)) {
              selectTopics.remove(selectTopic);
            } else {
              selectTopics.add(selectTopic);
            }
          }
        });

        searchName.setHint(R.string.mx_hint_search_topic);
        new_btn.setVisibility(View.GONE);
        // Clearing the text fires the watcher's empty branch, which reloads the full list.
        new_btn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            nodata.setVisibility(View.GONE);
            searchName.setText("");
            searchRefCount = 0;
          }
        });
        newTopic.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(MessageTopicChangeActivity.this, TopicCreateActivity.class);
            startActivityForResult(intent, TOPIC_CREATE_CODE);
          }
        });

        title_right_btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Joins ids with commas and no trailing separator, e.g. ids 3, 7 and 9 give "3,7,9";
            // an empty selection gives "".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectTopics.size(); i++) {
              if (i < (selectTopics.size() - 1)) {
                sb.append(selectTopics.get(i).getId()).append(",");
              } else {
                sb.append(selectTopics.get(i).getId());
              }
            }
            final String topics = sb.toString();
            if (currentMessage != null) {
              // Runs with a progress dialog; on success the thread's topics are replaced by the
              // list the server returns, and the page exits with RESULT_OK.
              service.addMessageTopics(currentMessage.getThreadVO().getId(),
                  topics,
                  new WBViewCallBack(MessageTopicChangeActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                      List<TopicAttachmentPO> topics = (List<TopicAttachmentPO>) result;
                      currentMessage.getThreadVO().setTopics(topics);
                      resultCode = Activity.RESULT_OK;
                      handleBackKey(null);
                    }
                  });
            } else {
              resultCode = Activity.RESULT_OK;
              // Without a message the selection itself is returned under the "topics" extra.
              handleBackKey(selectTopics);
            }
          }
        });

        // Any touch on the list hides the keyboard; returning false lets the list still scroll and
        // take clicks.
        list.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (searchName != null) {
              InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
              // 隐藏输入法
              imm.hideSoftInputFromWindow(searchName.getWindowToken(), 0);
            }
            return false;
          }
        });

        search_container.setVisibility(View.VISIBLE);
        searchName.addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank text restores the title and save button, resets the in-flight count, cancels
            // any pending search and sends the message at once, so the handler reloads through
            // initTopics.
            if (s.toString().trim().length() == 0) {
              title_right_btn.setVisibility(View.VISIBLE);
              titeName.setText(R.string.mx_work_circle_comment_topic);
              remove_icon.setVisibility(View.GONE);
              new_btn.setVisibility(View.GONE);
              searchRefCount = 0;
              searchHandler.removeMessages(0);
              Message msg = searchHandler.obtainMessage(0, s.toString());
              searchHandler.sendMessage(msg);
            } else {
              title_right_btn.setVisibility(View.GONE);
              titeName.setText(R.string.mx_work_circle_message_item_topic);
              new_btn.setVisibility(View.VISIBLE);
              remove_icon.setVisibility(View.VISIBLE);

              // A change within 500 ms of the previous one cancels the pending search, and each
              // change schedules a new one 500 ms ahead. E.g. "a" at 0 ms and "ab" at 300 ms leave
              // one search, for "ab", due at 800 ms.
              long current = System.currentTimeMillis();
              if ((current - searchTimestamp) < 500) {
                searchHandler.removeMessages(0);
              }

              searchTimestamp = current;
              Message msg = searchHandler.obtainMessage(0, s.toString());
              searchHandler.sendMessageDelayed(msg, 500);
            }
          }

          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          public void afterTextChanged(Editable s) {

          }
        });

        remove_icon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            nodata.setVisibility(View.GONE);
            searchName.setText("");
            searchRefCount = 0;
          }
        });

        // Built with the no-argument Handler on the thread running onCreate. It is assigned before
        // any user typing can reach the watcher that uses it.
        searchHandler = new Handler() {
          @Override
          public void handleMessage(final Message msg) {
            final String condition = (String) msg.obj;
            // A null or blank query loads the full list instead of searching.
            if (condition == null || condition.trim().length() == 0) {
              initTopics();
              return;
            }

            // The executor task only posts to the UI thread, so the count, the views and the
            // service call are all touched on the UI thread.
            mExecutor.submit(new Runnable() {
              @Override
              public void run() {
                try {
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      // topics is cleared when each search starts, and only a response for the
                      // current text fills it.
                      searchRefCount++;
                      firstloading.setVisibility(View.VISIBLE);
                      topics.clear();
                      service.searchMessageTopic(condition, new WBViewCallBack(MessageTopicChangeActivity.this) {
                        @Override
                        public void success(Object result) {
                          // Both success and failure decrement, which keeps the count balanced
                          // with the increment above.
                          searchRefCount--;
                          if (searchRefCount == 0) {
                            firstloading.setVisibility(View.GONE);
                          }
                          // A response for text no longer in the box is dropped after the count
                          // update, so a slow older search cannot overwrite newer results.
                          if (!condition.equals(searchName.getText().toString())) {
                            return;
                          }
                          topics.clear();
                          if (result != null) {
                            List<TopicAttachmentPO> attached = (List<TopicAttachmentPO>) result;
                            // Selection is taken from the adapter, and each result whose name
                            // equals a selected topic's name is marked checked.
                            selectTopics = adapter.getSelectTopicList();
                            for (TopicAttachmentPO topic : selectTopics) {
                              for (TopicAttachmentPO compoent : attached) {
                                if (compoent.getName().equals(topic.getName())) {
                                  compoent.setChecked(true);
                                }
                              }
                            }
                            if (attached != null && !attached.isEmpty()) {
                              topics.addAll(attached);
                            }
                          }
                          // A null result still reaches prepareData with topics empty, so the
                          // no-data image shows.
                          prepareData();
                        }

                        @Override
                        public void failure(MXError error) {
                          super.failure(error);
                          searchRefCount--;
                          if (searchRefCount == 0) {
                            firstloading.setVisibility(View.GONE);
                          }
                        }
                      });
                    }
                  });
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
          }
        };

        // Seeds the selection from the thread's topics, or else from the caller's "topics" extra,
        // with an empty list as the fallback. The full list is then loaded.
        if (currentMessage != null) {
          selectTopics = currentMessage.getThreadVO().getTopics();
        } else {
          selectTopics = (ArrayList<TopicAttachmentPO>) getIntent().getSerializableExtra("topics");
        }
        if (selectTopics == null) {
          selectTopics = new ArrayList<TopicAttachmentPO>();
        }
        initTopics();
        break;
      case PAGE_TYPE_CANCEL_TOPIC:
        if (currentMessage != null) {
          List<TopicAttachmentPO> topics = currentMessage.getThreadVO().getTopics();
          // Topics are shown only when the thread has some; otherwise the list and the no-data
          // image are left as the layout set them.
          if (topics != null && !topics.isEmpty()) {
            this.topics.addAll(topics);
            prepareData();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Copies topics into the adapter's list. When the list is empty, the no-data image is shown
   * and the adapter is notified. The adapter's selected topics are merged into selectTopics
   * without duplicates.
   */
  private void prepareData() {
    adapterData.clear();
    adapterData.addAll(topics);
    if (adapterData.isEmpty()) {
      nodata.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();
    } else {
      nodata.setVisibility(View.GONE);
      adapter.notifyDataSetChanged();
      List<TopicAttachmentPO> selectTopics = adapter.getSelectTopicList();
      for (TopicAttachmentPO topic : selectTopics) {
        if (!this.selectTopics.contains(topic)) {
          this.selectTopics.add(topic);
        }
      }
    }
  }

  //加载话题列表
  public void initTopics() {
    firstloading.setVisibility(View.VISIBLE);
    nodata.setVisibility(View.GONE);
    // A null query asks the service for the whole topic list.
    service.searchMessageTopic(null, new WBViewCallBack(this) {
      @Override
      public void success(Object result) {
        firstloading.setVisibility(View.GONE);
        if (result != null) {
          List<TopicAttachmentPO> attached = (List<TopicAttachmentPO>) result;
          // Results are matched to the selection by name, e.g. a selected "Travel" marks the
          // result named "Travel" as checked.
          for (TopicAttachmentPO topic : selectTopics) {
            for (TopicAttachmentPO compoent : attached) {
              if (compoent.getName().equals(topic.getName())) {
                compoent.setChecked(true);
              }
            }
          }
          // Topics are replaced only by a non-empty result; an empty result keeps the previous
          // topics, which prepareData shows again.
          if (attached != null && !attached.isEmpty()) {
            topics.clear();
            topics.addAll(attached);
          }
        }
        prepareData();
      }

      @Override
      public void failure(MXError error) {
        // On failure the progress bar is hidden and the current list is kept.
        firstloading.setVisibility(View.GONE);
        super.failure(error);
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is routed to handleBackKey and always consumed; every other key gets the default
    // handling.
    switch (keyCode) {
      default:
        return super.onKeyDown(keyCode, event);
      case KeyEvent.KEYCODE_BACK:
        return handleBackKey(null);
    }
  }

  /**
   * The topics argument is used only when there is no message and a save has succeeded; the back
   * paths pass null.
   */
  private boolean handleBackKey(List<TopicAttachmentPO> topics) {
    if (resultCode == Activity.RESULT_OK) {
      if (currentMessage != null) {
        // The updated message is returned under "message", together with an UPDATE operator.
        resultIntent.putExtra("message", currentMessage);
        resultIntent.putExtra("operator", MessageOperator.UPDATE);
      } else {
        resultIntent.putExtra("topics", (Serializable) topics);
      }
      setResult(resultCode, resultIntent);
    }
    finish();
    return true;
  }

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result without data, for example a cancelled creation, is ignored.
    if (data == null) {
      return;
    }
    if (requestCode == TOPIC_CREATE_CODE) {
      // The new topic's name arrives under "topic_name" and is created through the service, with a
      // progress dialog.
      String topicName = data.getStringExtra("topic_name");
      service.createMessageTopic(topicName,
          new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
              TopicAttachmentPO topic = (TopicAttachmentPO) result;
              // The created topic is added to the selection before the reload, so initTopics marks
              // it checked by name.
              selectTopics.add(topic);
              initTopics();
            }
          });
    }
  }

  /**
   * Given to the adapter as its message target; with no cases, every message is ignored.
   */
  class MessageTopicChangeHandler extends Handler {

    public MessageTopicChangeHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

      }
    }
  }
}
