/*
 * Shows chat messages in a RecyclerView, grouped under sticky headers that pin by day, and builds
 * each row's body at bind time from the message's messageParts JSON array. setData replaces the
 * list and sorts it by created time, oldest first. aapendData adds one message at the end without
 * sorting again. Each bind checks every part type first. It then walks the parts in order, adding
 * a text, title, button or image view for each, with thin divider lines between some of them.
 * Button and image taps go to the adapter's context, which must implement MessageListClickListener
 * because bindMessage casts it.
 */
package com.albelix.personalComm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSSingleton;
import com.albelix.myfitapplib.App;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder>  implements StickyRecyclerHeadersAdapter<MessageListAdapter.ViewHolder> {
    /**
     * The smallest and largest image height, as fractions of the width an image has. imageView
     * clamps the aspect-ratio height between them.
     */
    public static final double minIamgeHeightRatio = 0.65;
    public static final double maxIamgeHeightRatio = 1;
    /**
     * Backing list for both rows and headers. setData keeps the caller's list itself, not a copy,
     * and sorts that list in place.
     */
    ArrayList<PCMessage> dataSource = new ArrayList<>();
    /**
     * Held for binding: it is passed to each ViewHolder and cast there to the click listener.
     */
    private Context context;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the list into an array on each call and reads the position from that array. Any
     * exception, including a position out of range, returns null.
     */
    public PCMessage getItem(int position) {
        try {
            List arrayList = Collections.unmodifiableList(Arrays.asList(dataSource.toArray()));
            return (PCMessage) arrayList.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sorts oldest first by createdTime; a message without a time counts as epoch zero, so undated
     * messages sort to the top. Collections.sort is stable, so messages with equal times keep
     * their order.
     */
    private void sortMessageListByDate() {
        Collections.sort(dataSource, new Comparator<PCMessage>() {
            @Override
            public int compare(PCMessage e1, PCMessage e2) {
                Date date1 = new Date(0);
                Date date2 = new Date(0);
                if (e1.realmGet$createdTime() != null) {
                    date1 = e1.realmGet$createdTime();
                }

                if (e2.realmGet$createdTime() != null) {
                    date2 = e2.realmGet$createdTime();
                }

                return date1.compareTo(date2);
            }
        });
    }

    /**
     * The list is sorted before the full refresh, so rows and header ids come from the sorted
     * order.
     */
    public void setData(ArrayList<PCMessage> data) {
        dataSource = data;
        sortMessageListByDate();
        notifyDataSetChanged();
    }
    /**
     * Appends without sorting, so a message with an earlier time stays at the bottom until the
     * next setData. With three messages, the new one is inserted and announced at index 3.
     */
    public void aapendData(PCMessage message) {
         dataSource.add(message);
        notifyItemInserted(dataSource.toArray().length - 1);
    }


    @NonNull
    @Override
    public MessageListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The ViewHolder constructor looks up the created-time label and the content area by id in
        // this layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mf_message_list_item, viewGroup, false);
        return new MessageListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageListAdapter.ViewHolder holder, int position) {
        // The holder is rebuilt from scratch on each bind, because bindMessage clears the content
        // area first.
        holder.bindMessage(getItem(position), context);
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent rows with the same id share one sticky header; the id is the day number from
        // getListSectionId, which is 0 for a message without a time.
        return getItem(position).getListSectionId();
    }

    @Override
    public MessageListAdapter.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.section_message_view, parent, false);
        // Headers reuse the row ViewHolder type. onBindHeaderViewHolder only reads the
        // sectionTitle view from the header layout.
        return new MessageListAdapter.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(MessageListAdapter.ViewHolder viewholder, int position) {
        // The header layout's root must be a LinearLayout, or this cast throws.
        LinearLayout view = (LinearLayout) viewholder.itemView;
        TextView textView = view.findViewById(R.id.sectionTitle);
        textView.setText(getItem(position).getSectionTitle());
    }

    @Override
    public int getItemCount() {
        // Gives the same count as dataSource.size(), taken through a copied array.
        List arrayList = Collections.unmodifiableList(Arrays.asList(dataSource.toArray()));
        return arrayList.size();
    }



    /**
     * Views of one message row. The contentArea children are created in code for each bind rather
     * than inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Used as a pixel value, because LayoutParams margins are in pixels. It sets the side, top
         * and bottom gaps of the generated part views.
         */
        int margin = 25;
        TextView createdTime;
        private PCMessage row;

        LinearLayout contentArea;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            createdTime = itemView.findViewById(R.id.mf_message_list_item_created_time);
            contentArea = itemView.findViewById(R.id.mf_message_list_item_contentArea);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Clears views left over from the message this recycled holder showed before, then fills
         * the time label. If getting the display time throws NullPointerException, the label is
         * left empty.
         */
        public void bindMessage(PCMessage message, Context context) {
            row = message;
            contentArea.removeAllViews();
            MessageListClickListener listClickListener = (MessageListClickListener) context;
            try {
                createdTime.setText(row.getCreatedTimeToDisplay());
            } catch (NullPointerException e) {
                createdTime.setText("");
            }

            try {
                // A messageParts string that fails to parse throws JSONException. The catch at the
                // end swallows it and leaves the content area empty.
                JSONArray messageParts = new JSONArray(row.realmGet$messageParts());
                int mCount = messageParts.length();

                // If any part has an unknown type or is malformed, the message shows a single
                // unsupported-content text instead of partial content.
                if (!validateMessageParts(messageParts)) {
                    MFRobotoTextView textView = descTextView(context, true, margin);
                    contentArea.addView(textView);
                    textView.setText(R.string.un_supported_mesage_parts_text);

                } else {
                    // needsLine records whether the previous part wants a divider before the next
                    // non-text part. prevIsImageOrButton drops the divider's top margin after a
                    // button or image. For parts Title, Text, Button, Image: Title adds no line.
                    // Text is never preceded by a line. Button gets a line with a 25px top margin
                    // after the Text. Image gets a flush line after the Button and no top margin
                    // of its own.
                    boolean needsLine = false;
                    boolean prevIsImageOrButton = false;
                    for (int i = 0; i < mCount; i++) {
                        boolean isFirstItem = false;
                        boolean isLastItem = false;
                        // isLastItem gives text and title views a bottom margin. isFirstItem
                        // removes an image's top margin.
                        if(i == 0) {
                            isFirstItem = true;
                        }
                        if(i == mCount -1) {
                            isLastItem = true;
                        }
                        Log.d("i = " + i + " count = " + mCount, "isFirstItem = " + isFirstItem + " isLastItem = " + isLastItem);
                        JSONObject m = messageParts.getJSONObject(i);
                        if (m instanceof JSONObject) {
                            // Adds the message id into the parsed part object, not the stored
                            // string, so the click handlers below pass it on inside the part JSON.
                            m.put("messageId",message.realmGet$id());
                            String type = m.getString("type");
                            // An image that follows a divider is treated as first, so it sits
                            // flush under the line. Text parts never get a divider before them.
                            if (needsLine) {
                                if(type.equals("Image")) {
                                    isFirstItem = true;
                                }
                                if (!type.equals("Text")) {
                                    LinearLayout lineView = line(context, prevIsImageOrButton, margin);
                                    contentArea.addView(lineView);
                                }
                            }

                            switch (type) {
                                case "Text":
                                    // getString throws JSONException when the key is missing. The
                                    // catch lies outside the loop, so the remaining parts are
                                    // skipped and views already added stay.
                                    String text = m.getString("text");
                                    MFRobotoTextView textView = descTextView(context, isLastItem, margin);
                                    contentArea.addView(textView);

                                    try {
                                        textView.setText(text);
                                    } catch (NullPointerException e) {
                                        textView.setText("");
                                    }
                                    needsLine = true;
                                    prevIsImageOrButton = false;
                                    break;
                                case "Title":
                                    String title = m.getString("title");
                                    MFRobotoTextView titleTextView = titleTextView(context, isLastItem, margin);
                                    contentArea.addView(titleTextView);
                                    try {
                                        titleTextView.setText(title);
                                    } catch (NullPointerException e) {
                                        titleTextView.setText("");
                                    }
                                    needsLine = false;
                                    prevIsImageOrButton = false;
                                    break;
                                case "Button":
                                    String label = m.getString("label");
                                    Button button = buttonView(context, isLastItem, margin);
                                    // The tap sends the whole message and this part's JSON,
                                    // including the added messageId, to the context listener.
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listClickListener != null) {
                                                listClickListener.clickOnMessageAction(message, m);
                                            }
                                        }
                                    });
                                    contentArea.addView(button);

                                    try {
                                        button.setText(label);
                                    } catch (NullPointerException e) {
                                        button.setText("");
                                    }
                                    needsLine = true;
                                    prevIsImageOrButton = true;
                                    break;
                                case "Image":
                                    // thumb is required, while width and height fall back to 0
                                    // when absent or not numeric.
                                    String url = m.getString("thumb");
                                    int width = m.optInt("width");
                                    int height = m.optInt("height");

                                    try {
                                        ImageView imageView = imageView(context, isFirstItem, margin, width, height);
                                        contentArea.addView(imageView);
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (listClickListener != null) {
                                                    listClickListener.clickOnMessageAction(message, m);
                                                }
                                            }
                                        });
                                        Uri uri = Uri.parse(url);
                                        // Glide loads the image into the view after it has been
                                        // added, so the view keeps its computed height while the
                                        // image loads.
                                        Glide.with(context).load(uri).into(imageView);


                                        // A divider follows an image unless it is the last part.
                                        needsLine = true;
                                        if(isLastItem) {
                                            needsLine = false;
                                        }
                                        prevIsImageOrButton = true;

                                    } catch (NullPointerException e) {
                                        // If building or loading the image throws
                                        // NullPointerException, both flags are reset, so the next
                                        // part gets no divider.
                                        needsLine = false;
                                        prevIsImageOrButton = false;
                                    }
                                    break;
                                default:
                                    // validateMessageParts has already rejected every other type,
                                    // so this branch only resets the flags.
                                    needsLine = false;
                                    prevIsImageOrButton = false;
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {

            }

        }

        /**
         * Returns true only if every element is an object whose type is Title, Text, Image or
         * Button. A non-object element or a missing type throws JSONException and gives false. An
         * empty array passes, and the row then shows only its time.
         */
        public boolean validateMessageParts(JSONArray messageParts) {
            try {
                for (int i = 0; i < messageParts.length(); i++) {
                    JSONObject m = messageParts.getJSONObject(i);
                    if (m instanceof JSONObject) {
                        String type = m.getString("type");

                        if (type.equals("Title")) {

                        } else if (type.equals("Text")) {

                        } else if (type.equals("Image")) {

                        } else if (type.equals("Button")) {

                        } else {
                            return false;
                        }
                    }
                }
                return true;
            } catch (JSONException e) {
                return false;
            }
        }

        /**
         * Builds a divider 1px tall and full width, with 1px side margins and light_gray taken
         * from the application's resources. When top is true, meaning the previous part was an
         * image or button, it has no top margin. Otherwise its top margin is the given margin.
         */
        public LinearLayout line(Context context, boolean top, int margin) {
            LinearLayout line = new LinearLayout(context);
            int leftMargin = 1;
            int rightMargin = 1;
            int topMargin = 0;
            int BottomMargin = 0;

            if(!top) {
                topMargin = margin;
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 1);
            param.leftMargin = leftMargin;
            param.rightMargin = rightMargin;
            param.topMargin = topMargin;
            param.bottomMargin = BottomMargin;
            line.setLayoutParams(param);
            int color = App.instance().getResources().getColor(R.color.light_gray);
            line.setBackgroundColor(color);
            return line;
        }

        public int getScreenWidth() {

            // Gives the full display width from the system resources, not the width of this list
            // or window.
            return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        public int spToPx(float sp, Context context) {
            // The result depends on both screen density and the user's font scale, then is
            // truncated to int.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        }
        /**
         * The view's width is MATCH_PARENT, so the computed width only decides the height.
         * Center-crop then fills that box.
         */
        public ImageView imageView(Context context, boolean top, int margin, int width, int height) {
            ImageView imageView = new ImageView(context);
            int leftMargin = 0;
            int rightMargin = 0;
            int topMargin = 0;
            int bottomMargin = 0;

            if(top) {
                topMargin = 0;
            } else {
                topMargin = margin;
            }

            // The width used is the screen width minus 112sp. At 1080px, with 112sp equal to
            // 336px, that width is 744.
            int screenWidth = getScreenWidth() - spToPx(112, context);

            // Height follows the image's aspect ratio, clamped between the min and max ratios of the width
            double calculateHeight = (int) (screenWidth * ((float)height/(float)width));
            // With a width of 744, maxHeight is 744 and minHeight is 483.6. A 400x300 image gives
            // 558, which is inside the range. A 1000x400 image gives 297, which is raised to 483.6
            // and becomes 483 after the int cast. With width 0, 0/0 is NaN and becomes 0, so the
            // height goes up to the minimum. A positive height over 0 is infinite and is capped at
            // the maximum.
            double maxHeight = (screenWidth*maxIamgeHeightRatio);
            double minHeight = (screenWidth*minIamgeHeightRatio);


            calculateHeight = Math.min(calculateHeight, maxHeight);
            calculateHeight = Math.max(calculateHeight, minHeight);


            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)calculateHeight, 1);
            param.leftMargin = leftMargin;
            param.rightMargin = rightMargin;
            param.topMargin = topMargin;
            param.bottomMargin = bottomMargin;
            imageView.setLayoutParams(param);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }
        /**
         * Has side margins only, a transparent background, the tint text colour and Roboto regular
         * at 17sp. Clearing the transformation method keeps the label's own letter case rather
         * than a theme's all-caps style.
         */
        public Button buttonView(Context context, boolean bottom, int margin) {
            Button button = new Button(context);
            int leftMargin = margin;
            int rightMargin = margin;
            int topMargin = 0;
            int bottomMargin = 0;

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            param.leftMargin = leftMargin;
            param.rightMargin = rightMargin;
            param.topMargin = topMargin;
            param.bottomMargin = bottomMargin;
            button.setLayoutParams(param);
            button.setIncludeFontPadding(false);
            button.setBackgroundColor(Color.TRANSPARENT);
            int color = context.getResources().getColor(R.color.ios_tint);
            button.setTextColor(color);

            button.setTypeface(GSSingleton.getInstance().getRobotoRegular());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            button.setTransformationMethod(null);

            return button;
        }
        /**
         * Always has a top margin, and a bottom margin only when the title is the last part. The
         * text is bold Roboto at 17sp in dark gray, aligned to the start.
         */
        public MFRobotoTextView titleTextView(Context context, boolean bottom, int margin) {
            MFRobotoTextView titleTextView = new MFRobotoTextView(context);

            int leftMargin = margin;
            int rightMargin = margin;
            int topMargin = margin;
            int bottomMargin = 0;

            if(bottom) {
                bottomMargin = margin;
            } else {
                bottomMargin = 0;
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            param.leftMargin = leftMargin;
            param.rightMargin = rightMargin;
            param.topMargin = topMargin;
            param.bottomMargin = bottomMargin;
            param.gravity = Gravity.START;
            titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            titleTextView.setLayoutParams(param);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            Typeface t = GSSingleton.getInstance().getRobotoBold();
            titleTextView.setTypeface(t);

            int color = Color.DKGRAY;
            titleTextView.setTextColor(color);
            return titleTextView;
        }

        /**
         * Uses the same margins as titleTextView, with regular Roboto at 15sp. The
         * unsupported-content fallback asks for the bottom margin.
         */
        public MFRobotoTextView descTextView(Context context, boolean bottom, int margin) {
            MFRobotoTextView descTextView = new MFRobotoTextView(context);
            int leftMargin = margin;
            int rightMargin = margin;
            int topMargin = margin;
            int bottomMargin = 0;

            if(bottom) {
                bottomMargin = margin;
            } else {
                bottomMargin = 0;
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            param.leftMargin = leftMargin;
            param.rightMargin = rightMargin;
            param.topMargin = topMargin;
            param.bottomMargin = bottomMargin;
            param.gravity = Gravity.START;
            descTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            descTextView.setLayoutParams(param);

            descTextView.setTypeface(GSSingleton.getInstance().getRobotoRegular());
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            int color = Color.DKGRAY;
            descTextView.setTextColor(color);
            return descTextView;
        }
    }

}
