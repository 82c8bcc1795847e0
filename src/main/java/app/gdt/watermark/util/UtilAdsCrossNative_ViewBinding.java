/*
 * Connects eight views of a layout to fields of a UtilAdsCrossNative instance and routes taps on
 * every one of them to its onViewClicked method. The constructor does it all in one pass: for each
 * id it looks the view up in source, checks its type, stores it in the field and attaches a
 * debouncing click listener. unbind is empty, so fields and listeners stay in place after it.
 */
package app.gdt.watermark.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

public class UtilAdsCrossNative_ViewBinding implements Unbinder {
    public UtilAdsCrossNative_ViewBinding(final UtilAdsCrossNative target, View source) {
        // findRequiredView throws when source has no view with this id; the description string
        // names the field and method in that error.
        View iconView = Utils.findRequiredView(source, R.id.img_icon_app, "field 'imgIcon' and method 'onViewClicked'");
        // Searching the found view for its own id returns that view, now cast to ImageView; a view
        // of another type makes the call throw.
        target.imgIcon = Utils.findRequiredViewAsType(iconView, R.id.img_icon_app, "field 'imgIcon'", ImageView.class);
        // DebouncingOnClickListener drops taps on all such listeners until a reset posted to the
        // main thread runs, so a quick double tap calls onViewClicked once.
        iconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener forwards the tapped view itself to the same handler.
                target.onViewClicked(v);
            }
        });
        View nameView = Utils.findRequiredView(source, R.id.txt_name, "field 'txtName' and method 'onViewClicked'");
        target.txtName = Utils.findRequiredViewAsType(nameView, R.id.txt_name, "field 'txtName'", TextView.class);
        nameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View screen1View = Utils.findRequiredView(source, R.id.screen1, "field 'screen1' and method 'onViewClicked'");
        target.screen1 = Utils.findRequiredViewAsType(screen1View, R.id.screen1, "field 'screen1'", ImageView.class);
        screen1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View screen2View = Utils.findRequiredView(source, R.id.screen2, "field 'screen2' and method 'onViewClicked'");
        target.screen2 = Utils.findRequiredViewAsType(screen2View, R.id.screen2, "field 'screen2'", ImageView.class);
        screen2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View screen3View = Utils.findRequiredView(source, R.id.screen3, "field 'screen3' and method 'onViewClicked'");
        target.screen3 = Utils.findRequiredViewAsType(screen3View, R.id.screen3, "field 'screen3'", ImageView.class);
        screen3View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View descriptionView = Utils.findRequiredView(source, R.id.txt_description,
                "field 'txtDescription' and method 'onViewClicked'");
        target.txtDescription = Utils.findRequiredViewAsType(descriptionView, R.id.txt_description, "field 'txtDescription'", TextView.class);
        descriptionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View adChoiceView = Utils.findRequiredView(source, R.id.img_adchoice, "field 'imgAdchoice' and method 'onViewClicked'");
        target.imgAdchoice = Utils.findRequiredViewAsType(adChoiceView, R.id.img_adchoice, "field 'imgAdchoice'", ImageView.class);
        adChoiceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View installView = Utils.findRequiredView(source, R.id.btn_install, "field 'btnInstall' and method 'onViewClicked'");
        // The install control is checked as a Button, unlike the image and text views above.
        target.btnInstall = Utils.findRequiredViewAsType(installView, R.id.btn_install, "field 'btnInstall'", Button.class);
        installView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Nothing is cleared here, so target keeps its view fields and the views keep listeners
     * pointing at target.
     */
    @Override
    public void unbind() {
    }
}
