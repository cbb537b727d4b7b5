/*
 * Thumbnail card for one PlayItem. It shows an image, or a video frame with a play icon, plus the
 * item title and a text describing when the item plays. setResItem fills the card and remembers
 * the item, so a later call with the same image URL skips reloading through Glide. resetView
 * blanks the card but keeps that remembered item.
 */
package com.zaldelia.sp.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.zaldelia.sp.R;
import com.zaldelia.sp.databinding.ViewResThumbBinding;
import com.zaldelia.sp.utils.Utils;
import com.zaldelia.sp.view.play.PlayItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

public class ResThumbView extends RelativeLayout {
    private ViewResThumbBinding binding;
    private PlayItem playItem;

    public ResThumbView(Context context) {
        this(context, null);
    }

    public ResThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.view_res_thumb, this, true);
    }

    public ResThumbView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.view_res_thumb, this, true);
    }

    /**
     * Clears only visibility and texts; playItem stays set, so a following setResItem with the
     * same URL makes the old image visible again instead of loading it anew.
     */
    public void resetView() {
        binding.ivImage.setVisibility(GONE);
        binding.ivPlay.setVisibility(GONE);
        binding.tvPlanTitle.setText("");
        binding.tvPlanRepeat.setText("");
    }

    public void setResItem(PlayItem playItem) {
        binding.ivImage.setVisibility(VISIBLE);
        binding.ivPlay.setVisibility(GONE);
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new GlideRoundTransform(4));
        Context context = getContext();
        // Types 1 and 3 load mediaUrl directly; type 2 loads thumbImgUrl and shows the play icon
        // over it; any other type leaves whatever image the view already held.
        switch (playItem.mediaType) {
            case 1:
            case 3:
                if (this.playItem == null || !playItem.mediaUrl.equals(this.playItem.mediaUrl)) {
                    Glide.with(context)
                            .load(playItem.mediaUrl)
                            .apply(options)
                            .into(binding.ivImage);
                }
                break;
            case 2:
                binding.ivPlay.setVisibility(VISIBLE);
                if (this.playItem == null || !playItem.thumbImgUrl.equals(this.playItem.thumbImgUrl)) {
                    Glide.with(context)
                            .load(playItem.thumbImgUrl)
                            .apply(options)
                            .into(binding.ivImage);
                }
                break;
            default:
                break;
        }

        this.playItem = playItem;
        binding.tvPlanTitle.setText(playItem.title);
        String[] weeks = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        String repeatStr = "";
        // repeat "0" shows full start and end date-times and "8" a fixed long-term label. Anything
        // else is a comma list of weekday numbers 1 to 7, with 1 for Monday.
        if ("0".equals(playItem.repeat)) {
            repeatStr += Utils.formatDateHourMinStr(playItem.startTime);
            repeatStr += " ~ ";
            repeatStr += Utils.formatDateHourMinStr(playItem.endTime);
        } else if ("8".equals(playItem.repeat)) {
            repeatStr = "长期投放";
        } else {
            // Each entry must parse as an integer, or parseInt throws; out-of-range numbers add
            // only the separator. Example: "1,3,5" gives the Monday, Wednesday and Friday labels,
            // each followed by the separator.
            String[] repeats = playItem.repeat.split(",");
            if (repeats.length > 0) {
                for (String r : repeats) {
                    int index = Integer.parseInt(r);
                    if (index <= 7 && index >= 1) {
                        repeatStr += weeks[index - 1];
                    }
                    repeatStr += "、";
                }
            }
            // Drops the trailing separator and appends the hour:minute window on a new line. With
            // repeat "9" the text is just one separator, length 1, so it is kept as is and no time
            // is added.
            if (repeatStr.length() > 1) {
                repeatStr = repeatStr.substring(0, repeatStr.length() - 1) + "\n";
                repeatStr += Utils.formatHourMinStr(playItem.startTime);
                repeatStr += " ~ ";
                repeatStr += Utils.formatHourMinStr(playItem.endTime);
            }
        }
        binding.tvPlanRepeat.setText(repeatStr);
    }
}
