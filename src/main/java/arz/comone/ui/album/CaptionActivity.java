/*
 * Lets the user pick a caption from a built-in list or type one, and returns it to the calling
 * activity. jump starts the screen for a result and passes a caption type. initRes sets the layout
 * and parses the news or movie JSON into captionList. onCreate then wires the 17-character input
 * and hands captionList to the RecyclerView adapter. Tapping a row or the top-right button builds
 * a CaptionObj, and returnCaption puts it in the result Intent and finishes.
 */
package arz.comone.ui.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CaptionActivity extends BaseActivtiy {

    private String    captionStr;
    private EditText  captionInputET;
    private TextView  captionCharCountTV;
    private CaptionNewsAdapter captionAdapter;
    private RecyclerView       recyclerView;
    private int            psType; // 编辑字幕类型 1：新闻字幕   2：电影字幕
    /**
     * Replaced wholesale by the Gson parse in initRes; the adapter keeps its own copy of the
     * references, so later changes to this list do not reach the screen.
     */
    private List<CaptionObj> captionList = new ArrayList<>();
    /**
     * Only assigned in returnCaption, where it carries the chosen caption back to the caller.
     */
    Intent intent;

    /**
     * Request code that jump passes to startActivityForResult, so the caller's result handler can
     * tell this screen's result from others.
     */
    public static final int REQUEST_CODE_CAPTION = 0x123;


    /**
     * Needs an Activity rather than a plain Context because startActivityForResult is called on
     * it. The type goes under "caption_type", which initRes reads back.
     */
    public static void jump(Activity context, int type) {
        Intent intent = new Intent();
        intent.setClass(context, CaptionActivity.class);
        intent.putExtra("caption_type", type);
        context.startActivityForResult(intent, REQUEST_CODE_CAPTION);
    }

    //原始新闻字幕集合  json数据
    private String newsCaptionsJsonStr = "[\n" +
            "    {\n" +
            "        \"cnCaption\": \"博士为摆脱书呆子形象集体学广场舞\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"安以轩恋情曝光\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"老人被骗255万\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"人社部原司长被判\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"宋冬野吸毒\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"南京长江大桥开始全封闭维修\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"孙杨真人秀被忽悠\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"迪伦称想参加颁奖\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"直升机改豪华民宿\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"姐弟入室抢劫被抓\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"少女卖卵险丧命\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"老板拿女儿做试验\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"迎新要新生脱内衣\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"全球唯一棕色熊猫\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"女孩被下水道吸走\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"被困电梯写完作业\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"曹云金染白发寸头\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"泰国国王去世\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"余罪等网剧被下架\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"挑战象棋残局被骗\"\n" +
            "    }\n" +
            "]";

    //原始电影字幕集合  json数据
    private String movieCaptionsJsonStr = "[\n" +
            "    {\n" +
            "        \"cnCaption\": \"你所拥有的东西最终拥有了你\",\n" +
            "        \"enCaption\": \"The things you own.end up oweing you\",\n" +
            "        \"movieName\": \"--电影《搏击俱乐部》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"要做火焰，而不是扑火的飞蛾\",\n" +
            "        \"enCaption\": \"Be the flame - not the moth\",\n" +
            "        \"movieName\": \"--电影《卡萨诺瓦》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"或许，我就是天意\",\n" +
            "        \"enCaption\": \"Maybe i am God.\",\n" +
            "        \"movieName\": \"--电影《一代宗师》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"我们可以统治整个银河\",\n" +
            "        \"enCaption\": \"we can rule the galaxy\",\n" +
            "        \"movieName\": \"--电影《星球大战》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"我是世界之王\",\n" +
            "        \"enCaption\": \"i am king of the world!\",\n" +
            "        \"movieName\": \"--电影《泰坦尼克号》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"有了目标就要全力以赴\",\n" +
            "        \"enCaption\": \"You want something.Go get it\",\n" +
            "        \"movieName\": \"--电影《当前幸福来敲门》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"要节约用水，尽量和女友一起洗澡\",\n" +
            "        \"enCaption\": \"Save water.Shower with you girlfriend\",\n" +
            "        \"movieName\": \"--电影《加菲猫》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"我认为这是一段美好友谊的开始\",\n" +
            "        \"enCaption\": \"I think this is the beginning of a beautiful friendship\",\n" +
            "        \"movieName\": \"--电影《卡萨布兰卡》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"奇迹每天都在发生\",\n" +
            "        \"enCaption\": \"Miracles happen every day\",\n" +
            "        \"movieName\": \"--电影《阿甘正传》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"傻人做傻事\",\n" +
            "        \"enCaption\": \"Stupid is as stupid does\",\n" +
            "        \"movieName\": \"--电影《阿甘正传》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"改变，从头开始\",\n" +
            "        \"enCaption\": \"Start Ahead\",\n" +
            "        \"movieName\": \"--飘柔\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"生活本来就全靠运气\",\n" +
            "        \"enCaption\": \"All life is a game of luck\",\n" +
            "        \"movieName\": \"--电影《泰坦尼克号》\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"cnCaption\": \"此生此情不渝\",\n" +
            "        \"enCaption\": \"One love.one lifetime\",\n" +
            "        \"movieName\": \"--电影《歌剧魅影》\"\n" +
            "    }\n" +
            "]";

    @Override
    public void initRes() {
        setContentView(R.layout.media_ps_caption_edit_aty);
        activityRes.setName(getString(R.string.media_ps_caption_aty_title));
        psType = getIntent().getIntExtra("caption_type", MediaPSActivity.PS_TYPE_NEWS);
        String jsonStr = psType == MediaPSActivity.PS_TYPE_MOVIE ? movieCaptionsJsonStr : newsCaptionsJsonStr;
        Llog.debug("原始字幕对象集合json字符串 ：" + jsonStr);
        Gson gson = new Gson();
        // A TypeToken subclass is used because List<CaptionObj> has no class literal. The
        // anonymous subclass keeps the element type so Gson builds CaptionObj instances rather
        // than maps.
        captionList = gson.fromJson(jsonStr,new
                TypeToken<List<CaptionObj>>() {}
                        .getType());
        Llog.debug("解析出来的字幕集合：" + captionList.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button topRightBtn = (Button) getSaveButton();
        topRightBtn.setTextColor(Color.parseColor("#00aeff"));
        topRightBtn.setText("完成");

        captionCharCountTV = (TextView) findViewById(R.id.media_caption_input_count_tv);
        captionInputET = (EditText) findViewById(R.id.media_caption_input_et);
        captionInputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Llog.debug("文字变化 前 " + "   count：" + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Llog.debug("文字变化 中 " + "   count：" + count);
            }

            // Deleting from the Editable fires the watcher again. On that second pass the length
            // is exactly 17, so nothing is deleted and the counter is set. Example: pasting 20
            // characters gives delete(17, 20), leaving 17 and showing "17/17". Lengths count
            // UTF-16 chars, not visible glyphs.
            @Override
            public void afterTextChanged(Editable s) {
                Llog.debug("文字变化 后  " + "Editable:" + s.toString());
                //控制字数不超17
                if (s.length() > 17){
                    s.delete(17, s.length());
                }
                captionCharCountTV.setText(String.valueOf(s.length()) + "/17");
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.media_caption_recycler_view);
        recyclerView.setLayoutManager(new
                LinearLayoutManager(this));
        // The listener is attached before the data is loaded, so every bound row already has a
        // callback to capture.
        captionAdapter = new CaptionNewsAdapter(this);
        recyclerView.setAdapter(captionAdapter);
        captionAdapter.setOnCaptionPickListener(new OnCaptionPickListener() {
            @Override
            public void onCaptionPicked(CaptionObj captionObj) {
                Llog.debug("选择了台词：" + captionObj.toString());
                returnCaption(captionObj);
            }
        });
        // If captionList is empty or null, updateData ignores it and the list stays blank.
        captionAdapter.updateData(captionList);
    }

    @Override
    public void topRightTitleClick(View v) {
        // Empty input is still returned. The typed text is the Chinese line, the English line is
        // empty (the movie template draws both) and movieName stays null.
        if (captionInputET != null) {
            String s = captionInputET.getText().toString();
            Llog.debug("保存字幕按钮点击, 字幕：" + s);
            CaptionObj captionObj = new CaptionObj();
            captionObj.setCnCaption(s);
            captionObj.setEnCaption("");
            returnCaption(captionObj);
        }
    }

    /**
     * CaptionObj travels as a Serializable extra under "caption". setResult must come before
     * finish so the caller receives RESULT_OK with this Intent.
     */
    private void returnCaption(CaptionObj captionObj){
        intent = new Intent();
        intent.putExtra("caption", captionObj);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 字幕 对象集合 适配器
     */
    public class CaptionNewsAdapter extends RecyclerView.Adapter<CaptionNewsHolder> {

        private List<CaptionObj> captions = new ArrayList<>();
        private Context context;
        private LayoutInflater     layoutInflater;
        private OnCaptionPickListener onCaptionPickListener;

        /**
         * Null or empty input leaves the current rows untouched instead of clearing them.
         * Otherwise the contents are replaced and the whole list is redrawn.
         */
        public void updateData(List<CaptionObj> captions) {
            if (null != captions && !captions.isEmpty()) {
                if (!this.captions.isEmpty()) {
                    this.captions.clear();
                }
                this.captions.addAll(captions);
                notifyDataSetChanged();
            }
        }

        public CaptionNewsAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        public void setOnCaptionPickListener(OnCaptionPickListener onCaptionPickListener) {
            this.onCaptionPickListener = onCaptionPickListener;
        }

        @Override
        public CaptionNewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.media_ps_caption_list_item, parent, false);
            return new CaptionNewsHolder(view);
        }

        @Override
        public void onBindViewHolder(CaptionNewsHolder holder, int position) {
            final CaptionObj captionObj = captions.get(position);

            if (position % 2 == 0) {
                holder.layoutView.setBackgroundColor(Color.parseColor("#3c3c3c"));
            } else {
                holder.layoutView.setBackgroundColor(Color.parseColor("#363636"));
            }

            holder.cnCaptionTV.setText(captionObj.getCnCaption());
            //新闻字幕只显示中文
            holder.enCaptionTV.setVisibility(TextUtils.isEmpty(captionObj.getEnCaption()) ? View.GONE : View.VISIBLE);
            // getMovieName turns an empty name into null, so both empty and missing names hide
            // this row.
            holder.movieNameTV.setVisibility(TextUtils.isEmpty(captionObj.getMovieName()) ? View.GONE : View.VISIBLE);
            holder.enCaptionTV.setText(captionObj.getEnCaption());
            holder.movieNameTV.setText(captionObj.getMovieName());

            // captionObj is final so the listener captures the item bound at this moment, not
            // whatever the holder shows later.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择了某条数据
                    if (null != onCaptionPickListener) {
                        onCaptionPickListener.onCaptionPicked(captionObj);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return captions.size();
        }
    }

    /**
     * 获取到 某个字幕item
     */
    public interface OnCaptionPickListener {
        void onCaptionPicked(CaptionObj captionObj);
    }

    /**
     * 字幕 对象集合 适配器中的 单个 item
     */
    public class CaptionNewsHolder extends RecyclerView.ViewHolder {

        View     layoutView;
        TextView cnCaptionTV;
        TextView enCaptionTV;
        TextView movieNameTV;

        CaptionNewsHolder(View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.media_caption_item_layout);
            cnCaptionTV = (TextView) itemView.findViewById(R.id.media_caption_item_cn_caption_tv);
            enCaptionTV = (TextView) itemView.findViewById(R.id.media_caption_item_en_caption_tv);
            movieNameTV = (TextView) itemView.findViewById(R.id.media_caption_item_movie_name_tv);
        }
    }
}
