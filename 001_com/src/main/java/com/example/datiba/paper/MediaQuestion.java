/*
 * Builds the view for a media question. The view is a vertical layout with the tag-prefixed title
 * as plain text, any title images, and a Play button when the question has at least one title
 * media path. The title has its img and embed markup removed before the HTML is turned into text.
 * Tapping Play sends the first media path to a system ACTION_VIEW activity.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.datiba.servey.R;
import com.example.datiba.tools.Tools;

import java.util.ArrayList;
import java.util.Hashtable;

public class MediaQuestion extends BaseQuestion {

    public MediaQuestion() {
    }

    /**
     * The attribute table goes straight to BaseQuestion's constructor.
     */
    public MediaQuestion(Hashtable<String, String> attr) {
        super(attr);
    }

    @Override
    @SuppressWarnings("null")
    public LinearLayout showQuestion(final Activity context) {
        final Activity cont = context;
        String mediapath;
        // Only the first title media entry gets a Play button. An empty path means no button is
        // added.
        if (TitleMedia.size() > 0) {
            mediapath = TitleMedia.get(0);
        } else {
            mediapath = "";
        }

        LinearLayout q = new LinearLayout(context);
        q.setId(Id);
        q.setOrientation(LinearLayout.VERTICAL); // 设置为垂直布局管理器
        q.setPadding(5, 5, 5, 5);

        // 显示题目
        String mtTitle = Title;
        // 去掉题目中的图片
        ArrayList<String> tempImage = Tools.GetRegDataAll(Title, "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
        // Each string the helper finds for the img pattern is removed from the title, so the
        // images are shown only by showImageTitle and not as text.
        if (tempImage.size() > 0) {
            for (int i = 0; i < tempImage.size(); i++) {
                mtTitle = mtTitle.replace(tempImage.get(i), "");
            }
        }
        // 去掉题目中的embed多媒体文件
        ArrayList<String> tempMedia = Tools.GetRegDataAll(Title, "<embed[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
        if (tempMedia.size() > 0) {
            for (int i = 0; i < tempMedia.size(); i++) {
                mtTitle = mtTitle.replace(tempMedia.get(i), "");
            }
        }
        TextView qtitle = new TextView(context);
        qtitle.setBackgroundDrawable(null);
        qtitle.setTextAppearance(context, R.style.public_question_description);
        // The title reads as the tag, a ". " separator, then the HTML as plain text, and
        // Tools.replaceBlank is applied to the whole string.
        String mys = Tools.replaceBlank(QTag + ". " + Html.fromHtml(mtTitle).toString());
        qtitle.setText(mys);

        qtitle.setTextColor(Color.BLACK);
        qtitle.setMovementMethod(LinkMovementMethod.getInstance());
        q.addView(qtitle);

        // 显示图片题目
        showImageTitle(context, q);

        // 播放多媒体文件按钮
        if (!TextUtils.isEmpty(mediapath)) {
            // Copied into a final local so the click listener can read it.
            final String btnMediaPath = mediapath;
            Button btnPlay = new Button(context);
            btnPlay.setText(Html.fromHtml(context.getString(R.string.dialog_button_play)));
            // 播放按钮事件
            btnPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A viewer for the media's address plays it; the path also travels under the
                    // "mediaUrl" extra.
                    Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(btnMediaPath));
                    myintent.putExtra("mediaUrl", btnMediaPath);
                    cont.startActivity(myintent);
                }
            });
            q.addView(btnPlay);

        }

        return q;
    }

    @Override
    public void setInitInfo() {
    }
}
