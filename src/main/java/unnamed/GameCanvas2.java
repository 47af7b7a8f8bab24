/*
 * Shows an HtmlPage on a MIDP canvas and drives it from keys and commands. Holding up or down
 * starts a thread that moves the focus every 100 ms until the key is released. Fire or select acts
 * on the focused item: text inputs and selects open a native TextBox or List whose OK result is
 * copied back, links either start a PageLoader thread or open in the phone's browser, and buttons
 * submit their enclosing form. The soft commands on screen follow the focused item and the login
 * state. Pages arrive through loadSession, and stored credentials come from the "hovrauth" record
 * store.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏 Canvas 包装类
 */
public final class GameCanvas2 extends Canvas implements Runnable, CommandListener {

    // ===== 顶层字段 =====
    private HtmlPage session;
    /**
     * Name read from the stored credentials when the start command runs; null sends the portal
     * request instead of the start page.
     */
    private String userName;
    /**
     * The TextInput or SelectItem whose TextBox or List is on screen; OK copies the result into
     * it, and both OK and back clear it.
     */
    private Component editingItem;
    /**
     * Thread that repeats focus moves while up or down is held; keyReleased nulls it, and a
     * running loop stops once it is no longer this thread.
     */
    private Thread repeatThread;
    /**
     * Direction for the repeat thread: true moves focus to the next item, false to the previous
     * one.
     */
    private boolean forward;
    private boolean running;
    /**
     * Outside listener for the commands this canvas does not handle itself, stored by the
     * overridden setCommandListener.
     */
    private CommandListener commandListener;
    /**
     * Supplies the shared Command objects, the app id and the MIDlet used for Display and
     * platformRequest.
     */
    final Launcher launcher;

    public GameCanvas2(Launcher launcher) {
        this.launcher = launcher;
        // Registers the canvas itself with the superclass, so every command reaches commandAction
        // first; the overridden setCommandListener below only stores a listener for the leftovers.
        super.setCommandListener(this);
    }

    // ===== URL 编码 =====
    private static String urlEncode(String s) {
        // Returns null for null input. Letters, digits and - . _ ~ are copied as is; every other
        // byte of the UTF-8 form becomes % followed by two lowercase hex digits.
        if (s == null) return null;
        StringBuffer buf = new StringBuffer(s.length() + 4);
        byte[] chars;
        try {
            chars = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding when UTF-8 is not supported.
            chars = s.getBytes();
        }
        for (int i = 0; i < chars.length; i++) {
            // Masking with 0xFF reads the byte as unsigned, so the UTF-8 bytes of é, C3 A9, become
            // "%c3%a9" and not a sign-extended value.
            char c = (char) (chars[i] & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
                buf.append(c);
            } else {
                // A space (0x20) gives "%20"; a newline (0xA) gives "a", padded below to "%0a".
                String hex = Integer.toHexString(c);
                buf.append('%');
                // 百分号编码至少需要两位十六进制数
                if (hex.length() < 2) {
                    buf.append('0');
                }
                buf.append(hex);
            }
        }
        return buf.toString();
    }

    // ===== 静态认证读取方法 =====
    public static String readUsername() {
        // Reads record 1 of the "hovrauth" store and returns the text before its first comma, so a
        // record "bob, secret" gives "bob"; a record with no comma gives null.
        RecordStore rs = null;
        try {
            // Opening with false never creates the store; when it is absent the library throws a
            // RecordStoreException subtype, which the catch turns into null.
            rs = RecordStore.openRecordStore("hovrauth", false);
            if (rs == null) return null;
            byte[] data = rs.getRecord(1);
            String raw = new String(data);
            int commaIdx = raw.indexOf(',');
            if (commaIdx < 0) return null;
            return raw.substring(0, commaIdx);
        } catch (RecordStoreException e) {
            return null;
        } finally {
            // The finally block closes the store on every exit path, including the early null
            // returns.
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (RecordStoreException ignore) {}
            }
        }
    }

    /**
     * Reads the same record and returns the text after the first comma, skipping one more
     * character, so "bob, secret" gives "secret".
     */
    public static String readPassword() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("hovrauth", false);
            if (rs == null) return null;
            byte[] data = rs.getRecord(1);
            String raw = new String(data);
            int commaIdx = raw.indexOf(',');
            if (commaIdx < 0) return null;
            return raw.substring(commaIdx + 2, raw.length());
        } catch (RecordStoreException e) {
            return null;
        } finally {
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (RecordStoreException ignore) {}
            }
        }
    }

    // =========================================
    // commandAction
    // =========================================
    public final void commandAction(Command cmd, Displayable d) {
        // Dispatches on Command identity: call, OK, back and select act on the focused item or the
        // open editor, start and ad load pages, and anything else goes to the outside listener;
        // the canvas is repainted after every command.
        if (cmd == launcher.callCommand || cmd == launcher.okCommand ||
            cmd == launcher.backCommand || cmd == launcher.selectCommand) {
            if (cmd == launcher.callCommand) {
                // 拨打当前链接中的电话
                if (session.focused instanceof LinkItem) {
                    LinkItem link = (LinkItem) session.focused;
                    try {
                        // platformRequest returns true when the MIDlet must exit before the
                        // request can be served; a call that does not throw is logged under
                        // "call_id" with the page's transId, and only a true result runs
                        // WRAPPER.launch.
                        boolean ok = Launcher.getMidlet(launcher).platformRequest(link.href);
                        AdCacheManager.appendTrackingEntry("call_id", session.transId);
                        if (ok) WRAPPER.launch(Launcher.getMidlet(launcher));
                    } catch (Exception e) {
                        // The alert stays until dismissed and shows the link's address; passing
                        // this as the next displayable brings the canvas back afterwards.
                        String msg = "Call failed, please try again later.\n\n" + link.getAddress();
                        Alert alert = new Alert("Call Failed", msg, null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        Display.getDisplay(Launcher.getMidlet(launcher)).setCurrent(alert, this);
                    }
                }
            } else if (cmd == launcher.okCommand) {
                // 保存编辑结果
                if (editingItem != null) {
                    // Both the editor type and the displayable that sent the command must match
                    // before the value is copied, and only then is the canvas shown again.
                    if (editingItem instanceof TextInput && d instanceof TextBox) {
                        TextInput ti = (TextInput) editingItem;
                        TextBox tb = (TextBox) d;
                        ti.text = tb.getString();
                        showDisplayable(this);
                    } else if (editingItem instanceof SelectItem && d instanceof List) {
                        SelectItem si = (SelectItem) editingItem;
                        List list = (List) d;
                        si.selectedIndex = list.getSelectedIndex();
                        showDisplayable(this);
                    }
                }
                // Cleared whether or not anything was copied, so a later OK cannot write into a
                // stale item.
                editingItem = null;
            } else if (cmd == launcher.backCommand) {
                // 放弃编辑，返回画布
                showDisplayable(this);
                editingItem = null;
            } else {
                // 激活当前项
                activateCurrent();
            }
        } else if (cmd == launcher.startCommand) {
            // 加载起始页
            userName = readUsername();
            // Without a stored name the portal is requested with the app id as the query, so an
            // appId of 42 gives "gameid=42"; with one, the command set switches to the ad command
            // and "/start.html" is requested with no query.
            Thread t;
            if (userName == null) {
                String query = "gameid=" + launcher.appId;
                t = newRequestThread(Launcher.PORTAL_URL, query);
            } else {
                clearCommandSet();
                this.addCommand(launcher.adCommand);
                String url = "/start.html";
                t = newRequestThread(url, null);
            }
            // The PageLoader runs on a new thread, not inside this callback.
            t.start();
        } else if (cmd == launcher.adCommand) {
            // 加载广告页
            HtmlPage ad = AdCacheManager.loadAd(this, true);
            // A null ad page leaves both the page and the commands unchanged; otherwise the ad
            // replaces the current page and the command set swaps to the start command.
            if (ad != null) {
                loadSession(ad);
                clearCommandSet();
                this.addCommand(launcher.startCommand);
            }
        } else if (cmd != null) {
            // 转交给外部监听器
            if (cmd != null && commandListener != null) {
                // Commands not matched above reach the listener given to setCommandListener, if
                // one was set.
                commandListener.commandAction(cmd, d);
            }
        }
        repaintNow();
    }

    // =========================================
    // 创建加载线程
    // =========================================
    private Thread newRequestThread(String url, String queryString) {
        // Wraps a PageLoader for the url and optional query string in an unstarted thread; callers
        // start it.
        return new Thread(new PageLoader(this, url, queryString));
    }

    // =========================================
    // 激活当前项
    // =========================================
    private void activateCurrent() {
        // Acts on the focused item of the current page and does nothing with no page or no focus;
        // editors and lists replace the canvas on the display and report back through
        // commandAction.
        HtmlPage page = session;
        if (page == null) return;
        Component focused = page.focused;
        if (focused == null) return;

        if (focused instanceof TextInput) {
            TextInput ti = (TextInput) focused;
            // Remembered so that OK in commandAction knows where to store the edited text.
            editingItem = ti;
            String title = ti.name;
            String text = ti.text;
            // Max size 50 with constraint 0 (any text), or the initial text's length where that is
            // longer, since the constructor throws for a text longer than its max size.
            TextBox tb = new TextBox(title, text, text == null ? 50 : Math.max(50, text.length()), 0);
            tb.addCommand(launcher.okCommand);
            tb.addCommand(launcher.backCommand);
            tb.setCommandListener(this);
            showDisplayable(tb);
        } else if (focused instanceof SelectItem) {
            SelectItem si = (SelectItem) focused;
            editingItem = si;
            String title = si.name;
            // List type 3 is Choice.IMPLICIT, where choosing an entry both selects it and fires
            // List.SELECT_COMMAND to the list's listener.
            List list = new List(title, 3);
            list.addCommand(launcher.okCommand);
            list.addCommand(launcher.backCommand);

            Vector children = si.children;
            if (children != null) {
                int n = children.size();
                for (int i = 0; i < n; i++) {
                    // Each TextBlock child adds exactly one entry, in order, and other children
                    // add none.
                    Component child = (Component) children.elementAt(i);
                    if (child instanceof TextBlock) {
                        TextBlock tb = (TextBlock) child;
                        Vector tbChildren = tb.children;
                        if (tbChildren != null && tbChildren.size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            tb.appendText(sb);
                            String option = sb.toString();
                            list.append(option, null);
                        } else {
                            // An empty block still gets a blank entry, so the entries after it
                            // keep their positions.
                            list.append(" ", null);
                        }
                    }
                }
            }
            int selected = si.selectedIndex;
            // An index outside the list's range, as with no options, selects nothing.
            if (selected < list.size()) list.setSelectedIndex(selected, true);
            list.setCommandListener(this);
            showDisplayable(list);
        } else if (focused instanceof LinkItem) {
            LinkItem link = (LinkItem) focused;
            // Only links of type 0 navigate here; showItem gives type 2 links the call command
            // instead.
            if (link.linkType == 0) {
                String href = link.href;
                // The href is passed through the page's resolveUrl before use.
                if (page != null) href = page.resolveUrl(href);
                String target = link.target;
                if (target != null) {
                    // A target of "_blank", in any letter case, opens the URL in the phone's
                    // browser; any other target, or none, loads it in this canvas.
                    if (HtmlPage.equalsIgnoreCase(target, "_blank")) {
                        // 在系统浏览器中打开
                        String url = href;
                        if (url == null) return;
                        try {
                            boolean ok = Launcher.getMidlet(launcher).platformRequest(url);
                            // Logged under "browse_id" only after a request that does not throw,
                            // whatever it returns.
                            AdCacheManager.appendTrackingEntry("browse_id", session.transId);
                            if (ok) WRAPPER.launch(Launcher.getMidlet(launcher));
                        } catch (Exception e) {
                            String msg = "The page failed to open in your phone browser.\n\n" + url;
                            Alert alert = new Alert("Browser Failed", msg, null, AlertType.ERROR);
                            alert.setTimeout(Alert.FOREVER);
                            Display.getDisplay(Launcher.getMidlet(launcher)).setCurrent(alert, this);
                        }
                        return;
                    }
                }
                // 在本画布内加载
                this.resetCommands();
                Thread t = newRequestThread(href, null);
                t.start();
            }
        } else if (focused instanceof Button) {
            // The button submits its nearest enclosing LinkItem2, which sendRequest treats as a
            // form; a null result makes sendRequest return at once.
            LinkItem2 form = (LinkItem2) focused.findAncestorOfClass(LinkItem2.ownClass);
            try {
                sendRequest(form);
            } catch (WrappedException e) {
                // 忽略
            }
        }
    }

    // =========================================
    // keyPressed
    // =========================================
    public final void keyPressed(int keyCode) {
        // Up and down each start a fresh repeat thread and make it the current one, so a thread
        // left from an earlier press ends after its current step; fire activates the focused item,
        // and other keys only repaint.
        int action = this.getGameAction(keyCode);
        switch (action) {
            case UP:
                forward = false;
                repeatThread = new Thread(this);
                repeatThread.start();
                break;
            case DOWN:
                forward = true;
                repeatThread = new Thread(this);
                repeatThread.start();
                break;
            case FIRE:
                activateCurrent();
                break;
        }
        repaintNow();
    }

    // =========================================
    // keyReleased
    // =========================================
    public final void keyReleased(int keyCode) {
        // Clearing both repeatThread and running ends the loop in run after the step in progress.
        if (repeatThread != null) {
            repeatThread = null;
            running = false;
        }
    }

    // =========================================
    // paint
    // =========================================
    public final void paint(Graphics g) {
        // Fills the whole canvas white and then draws the page in black; with no page only the
        // white background remains.
        int w = getWidth();
        int h = getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0, 0, 0);
        HtmlPage page = session;
        if (page == null) return;
        // A page not yet laid out gets the same setup as in loadSession, padding 5, the full
        // canvas size and the default font's line height, before load is called.
        if (page.laidOut == false) {
            page.padding = 5;
            page.x = 0;
            page.y = 0;
            page.width = getWidth();
            page.height = getHeight();
            page.setLineHeight(Font.getDefaultFont().getHeight());
            page.load(this);
        }
        try {
            // Exceptions while painting are swallowed, so a bad page leaves a partly drawn screen
            // and does not break the paint callback.
            page.paint(g);
        } catch (Exception e) {}
        g.setFont(Font.getDefaultFont());
    }

    // =========================================
    // 重置命令
    // =========================================
    private void resetCommands() {
        // Removes the four commands tied to the focused item or an open editor; removing one that
        // is absent has no effect, so it is safe to call before every showItem.
        this.removeCommand(launcher.callCommand);
        this.removeCommand(launcher.selectCommand);
        this.removeCommand(launcher.okCommand);
        this.removeCommand(launcher.backCommand);
    }

    // =========================================
    // 清空命令
    // =========================================
    private void clearCommandSet() {
        // Removes start and ad along with call and select before a new command is added, leaving
        // OK and back in place.
        this.removeCommand(launcher.startCommand);
        this.removeCommand(launcher.adCommand);
        this.removeCommand(launcher.callCommand);
        this.removeCommand(launcher.selectCommand);
    }

    // =========================================
    // repaintNow
    // =========================================
    private void repaintNow() {
        // repaint 和 serviceRepaints
        this.repaint();
        // serviceRepaints blocks until the queued repaint has been painted, so the screen is up to
        // date before the caller goes on.
        this.serviceRepaints();
    }

    // =========================================
    // run
    // =========================================
    public final void run() {
        // Body of the repeat thread: moves the focus one item in the chosen direction, updates the
        // item command and waits 100 ms before the next step.
        running = true;
        try {
            // The first step is always taken, so a press released at once still moves the
            // focus; a thread that is no longer the repeat thread stops after it.
            do {
                Component newFocus = null;
                // Session is read again on each step, so a page loaded during a repeat is stepped
                // from its own focus; with no page the NullPointerException is caught below and
                // the thread ends.
                HtmlPage page = session;
                if (forward) {
                    newFocus = page.focusNext();
                } else {
                    newFocus = page.focusPrevious();
                }
                // A null result leaves the commands as they were.
                if (newFocus != null) {
                    showItem(newFocus);
                }
                repaintNow();
                Thread.sleep(100);
            } while (running && repeatThread == Thread.currentThread());
        } catch (Exception e) {
            // 退出
        }
    }

    // =========================================
    // 按当前项类型设置命令
    // =========================================
    private void showItem(Component item) {
        // Chooses the soft command by typeId: type 28 links get call when linkType is 2 and select
        // otherwise, type 36 gets select only for a Button or TextInput by falling into type 39,
        // type 39 always gets select, and any other type gets none.
        resetCommands();
        if (item == null) return;
        switch (item.typeId) {
            case 28:
                LinkItem link = (LinkItem) item;
                switch (link.linkType) {
                    case 2:
                        this.addCommand(launcher.callCommand);
                        break;
                    default:
                        this.addCommand(launcher.selectCommand);
                        break;
                }
                break;
            case 36:
                if (!(item instanceof Button) && !(item instanceof TextInput)) {
                    return;
                }
                // 继续执行下一分支
            case 39:
                this.addCommand(launcher.selectCommand);
                break;
        }
    }

    // =========================================
    // setCommandListener
    // =========================================
    public final void setCommandListener(CommandListener l) {
        // Overrides Canvas.setCommandListener so the canvas stays the registered listener; the
        // given listener only receives the commands commandAction does not handle.
        commandListener = l;
    }

    // =========================================
    // showDisplayable
    // =========================================
    private void showDisplayable(Displayable d) {
        // Switches the MIDlet's display to d, such as an editor or this canvas.
        Display display = Display.getDisplay(Launcher.getMidlet(launcher));
        display.setCurrent(d);
    }

    // =========================================
    // loadSession - 加载页面
    // =========================================
    public final void loadSession(HtmlPage newSession) {
        // Makes newSession the current page, sizes it to the canvas, loads it and shows the
        // command for its focused item; a null page is ignored and the old one stays.
        if (newSession == null) return;
        session = newSession;
        session.padding = 5;
        session.x = 0;
        session.y = 0;
        session.width = getWidth();
        session.height = getHeight();
        session.setLineHeight(Font.getDefaultFont().getHeight());
        session.load(this);
        Component focused = newSession.focused;
        showItem(focused);
        // The start command is offered when the page reports loggedIn or, failing that, when any
        // AttributeItem has an action equal, ignoring case, to "loginsucess"; the search stops at
        // the first match and any exception in it is ignored.
        if (newSession.loggedIn) {
            this.addCommand(launcher.startCommand);
        } else {
            try {
                Vector attrItems = newSession.findChildren(AttributeItem.ownClass);
                int m = attrItems.size();
                for (int i = 0; i < m; i++) {
                    AttributeItem item = (AttributeItem) attrItems.elementAt(i);
                    String action = item.getAttribute("action");
                    if (action != null) {
                        if (HtmlPage.equalsIgnoreCase(action, "loginsucess")) {
                            this.addCommand(launcher.startCommand);
                            break;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        repaintNow();
    }

    // =========================================
    // sendRequest - 提交表单
    // =========================================
    private void sendRequest(LinkItem2 form) {
        // Submits a form: form.label is the action URL, passed through the page's resolveUrl, and
        // form.href is the method.
        if (form == null) return;
        String action = form.label;
        if (action == null) return;
        String url = session.resolveUrl(action);
        Vector actionItems = form.findChildren(ActionItem.selfClass);
        StringBuffer formData = new StringBuffer(100);
        int count = actionItems.size();
        // Each ActionItem with both a name and a value adds "name=value&" with both parts
        // URL-encoded, so fields user "a b" and id "7" give "user=a%20b&id=7&"; the trailing & is
        // kept.
        for (int i = 0; i < count; i++) {
            ActionItem item = (ActionItem) actionItems.elementAt(i);
            String name = item.getName();
            String value = item.getValue();
            if (name != null && value != null) {
                String encodedName = urlEncode(name);
                String encodedValue = urlEncode(value);
                formData.append(encodedName);
                formData.append('=');
                formData.append(encodedValue);
                formData.append('&');
            }
        }
        String method = form.href;
        if (method != null) method = method.trim();
        // A method of "POST", trimmed and in any letter case, passes the data as the loader's
        // second argument; anything else, including no method, appends the data to the URL after
        // "?" and passes no query.
        if (method == null || !HtmlPage.equalsIgnoreCase(method, "POST")) {
            // String.valueOf turns a null url into "null" and does not throw.
            String queryUrl = new StringBuffer(String.valueOf(url)).append("?").append(formData.toString()).toString();
            Thread t = newRequestThread(queryUrl, null);
            t.start();
        } else {
            Thread t = newRequestThread(url, formData.toString());
            t.start();
        }
    }
}
