/*
 * A popup that previews one photo over several background colors. setIdphotoData and setTitle
 * store their input and apply it at once only if the views exist; onCreate applies the stored
 * values, so callers may set data before or after the popup is created. setIdphotos decodes the
 * photo file and adds one colored cell per color to llIdphotos, each with a watermarked copy of
 * the photo pinned to its bottom.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.photolib.utils.ImageUtils;

import java.util.List;

public class MultiIdphotoView extends CenterPopupView implements View.OnClickListener {

    private LinearLayout llIdphotos;
    private ImageButton ibtnClose;
    private String title, photoPath;
    private TextView tvTitle;
    private List<IdphotoColor> listIdphotoColors;
    private Idphoto idphoto;

    public MultiIdphotoView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.multi_idphoto_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ibtnClose = this.findViewById(R.id.ibtnClose);
        tvTitle = this.findViewById(R.id.tvTitle);
        llIdphotos = this.findViewById(R.id.llIdphotos);
        ibtnClose.setOnClickListener(this);

        setTitle(title);
        setIdphotos();
    }


    /**
     * Null or empty arguments are ignored and earlier values kept, then the previews are rebuilt.
     */
    public void setIdphotoData(String photoPath, List<IdphotoColor> listIdphotoColors, Idphoto idphoto) {
        if (!StringUtils.isEmpty(photoPath))
            this.photoPath = photoPath;
        if (listIdphotoColors != null && listIdphotoColors.size() > 0)
            this.listIdphotoColors = listIdphotoColors;
        if (idphoto != null)
            this.idphoto = idphoto;
        setIdphotos();
    }

    private void setIdphotos() {
        // Nothing changes if the views are not created yet, the file is missing, or there are no
        // colors.
        if (llIdphotos == null || StringUtils.isEmpty(photoPath) || !FileUtils.isFileExist(photoPath) || listIdphotoColors == null || listIdphotoColors.size() <= 0)
            return;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        if (bitmap == null)
            return;
        // Clearing first stops repeat calls from adding duplicate cells.
        llIdphotos.removeAllViews();
        // This replaces any title set earlier with the number of colors.
        setTitle("— " + listIdphotoColors.size() + "种底色 —");
        int num = listIdphotoColors.size();
        int ivHeight = (int) DisplayUtils.dp2px(getContext(), 140);
        int ivWidth;
        // Cell width follows the idphoto's pixel aspect; at density 3, ivHeight=420, and a 295x413
        // photo gives 420*295/413=300.
        if (idphoto != null)
            ivWidth = ivHeight * idphoto.getPWidth() / idphoto.getPHeight();
        else
            ivWidth = ivHeight * bitmap.getWidth() / bitmap.getHeight();
        int imargin = (int) DisplayUtils.dp2px(getContext(), 3);
        // The image height keeps the bitmap's aspect at the cell width; a 600x800 bitmap in a
        // 300-wide cell gives 400, so with the image bottom-aligned, 20px of color shows above it.
        int pHeight = ivWidth * bitmap.getHeight() / bitmap.getWidth();
        for (int i = 0; i < num; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ivWidth, ivHeight);
            lparams.setMargins(imargin, 0, imargin, 0);
            relativeLayout.setLayoutParams(lparams);
            // Color.parseColor throws IllegalArgumentException for an unparseable string; an empty
            // value leaves the cell without a background.
            if (!StringUtils.isEmpty(listIdphotoColors.get(i).getVal()))
                relativeLayout.setBackgroundColor(Color.parseColor(listIdphotoColors.get(i).getVal()));

            //底色上叠放带水印的证件照预览，底部居中
            RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(ivWidth, pHeight);
            playParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            playParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView imageView = new ImageView(getContext());
            // The watermark is applied again for each color, from the same decoded bitmap.
            Bitmap newBitmap = ImageUtils.addWatermark(bitmap, "保存后无水印");
            imageView.setImageBitmap(newBitmap);
            imageView.setLayoutParams(playParams);
            relativeLayout.addView(imageView);


            llIdphotos.addView(relativeLayout);
        }
    }


    /**
     * Empty titles are ignored; a title is stored so onCreate can apply it once tvTitle exists.
     */
    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            this.title = title;
            if (tvTitle != null)
                tvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered, so it is the only view that dismisses the popup.
        if (v.getId() == R.id.ibtnClose) {
            dismiss();
        }
    }
}
