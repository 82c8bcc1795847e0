/*
 * Vertical layout with a container of item buttons above an extended floating button. Tapping the
 * floating button opens or closes the menu, depending on whether the container has children.
 * Opening inflates the menu resource afresh, lets the listener prepare or veto it, and adds one
 * button per visible item.
 */
package app.gdt.watermark.feature.floating;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.gdt.addwatermark.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

/**
 * A floating button that opens the items of its menu resource (app:fabMenu) as small buttons
 * above it. Picking one reports it to the MenuListener and closes the menu.
 */
public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final int menuRes;
    private final Context themed;
    private final LinearLayout items;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        // The resource id is 0 when the attribute is missing.
        menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();

        // Material buttons need a MaterialComponents theme, so they are built on this wrapper
        // whatever the host theme is.
        themed = new ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setGravity(Gravity.END);
        // Added before the floating button, so the item buttons stack above it.
        addView(items);

        ExtendedFloatingActionButton fab = new ExtendedFloatingActionButton(themed);
        fab.setText(R.string.fab_menu);
        fab.setOnClickListener(v -> {
            if (items.getChildCount() > 0) closeMenu();
            else openMenu();
        });
        addView(fab);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void openMenu() {
        NavigationMenu menu = new NavigationMenu(getContext());
        new MenuInflater(getContext()).inflate(menuRes, menu);
        // If onPrepareMenu returns false, the menu stays closed; items it hides are skipped in the
        // loop below.
        if (menuListener != null && !menuListener.onPrepareMenu(menu)) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            MaterialButton button = new MaterialButton(themed);
            button.setText(item.getTitle());
            // The listener hears of the pick before the menu closes, so onMenuItemSelected runs
            // ahead of onMenuClosed.
            button.setOnClickListener(v -> {
                if (menuListener != null) menuListener.onMenuItemSelected(item);
                closeMenu();
            });
            items.addView(button);
        }
    }

    public void closeMenu() {
        // Removing the buttons is what the toggle reads as the menu being closed.
        items.removeAllViews();
        if (menuListener != null) menuListener.onMenuClosed();
    }
}
