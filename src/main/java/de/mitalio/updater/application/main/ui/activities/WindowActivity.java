/*
 * Base for window activities: besides visibility, it places widget presenters at positions in the
 * window, and one position can hold several presenters.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.Widget;
import de.mitalio.updater.application.main.ui.view.WidgetInWindowPositionType;
import de.mitalio.updater.application.main.ui.view.Window;

import java.util.List;

public interface WindowActivity<V extends Window<?>> extends Activity<V>, Window.Presenter<V> {

    void setVisible(boolean visible);

    boolean isVisible();

    void clearPosition(WidgetInWindowPositionType pos);

    /**
     * A position can be set or appended to, and read back as its first presenter or as the whole
     * list.
     */
    void setWidgetPresenter(WidgetInWindowPositionType pos, Widget.Presenter<?> presenter);

    Widget.Presenter<?> getFirstWidgetPresenter(WidgetInWindowPositionType pos);

    List<Widget.Presenter<?>> getWidgetPresenter(WidgetInWindowPositionType pos);

    void addWidgetPresenter(WidgetInWindowPositionType pos, Widget.Presenter<?> presenter);

    boolean removeWidgetPresenter(WidgetInWindowPositionType pos, Widget.Presenter<?> presenter);

    /**
     * This overload takes no position, unlike the one above; both report their outcome as a
     * boolean.
     */
    boolean removeWidgetPresenter(Widget.Presenter<?> presenter);

}
