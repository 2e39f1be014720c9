/*
 * Generic base for XML nodes backed by a DeviceInfo. It writes a repeat attribute and one STAction
 * child for each action, and it reads them back into the same object. info and target point to one
 * shared instance: writing reads from info and reading writes to target. readFields first takes
 * the repeat attribute while the parser is still on the start tag, then collects STAction children
 * until its own end tag, and finally replaces the whole action list.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class DeviceXml<E extends DeviceInfo> implements XmlNode {
	protected final E info;
    protected final E target;

    protected DeviceXml(E info) {
        this.info = info;
        this.target = info;
    }

    @Override
	public void writeChildren(@NonNull XmlSerializer s) throws IOException {
        List<ActionXml> actions = buildActions();
        // buildActions never returns null; with no actions, no children are written.
        if (!actions.isEmpty()) {
            for (int i = 0, actionsSize = actions.size(); i < actionsSize; i++) {
                XmlNode node = actions.get(i);
                s.startTag("", node.getTagName());
                node.writeAttributes(s);
                node.writeChildren(s);
                s.endTag("", node.getTagName());
            }
        }
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer s) throws IOException {
        XmlAttrs.writeAttribute(s, "repeat", isRepeat());
    }

    @Override
    public void readFields(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        setRepeat(XmlAttrs.readBoolean(parser, "repeat", false));
        List<ActionXml> actions = new ArrayList<>();
        // depth is only decremented, so the loop ends at the first end tag that carries this
        // node's own tag name.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG &&
                    ActionXml.TAG_NAME.equals(parser.getName())) {
                // A no-arg ActionXml owns its ActionInfo, so getActionInfo returns non-null values
                // for these objects in setActions.
                ActionXml me = new ActionXml();
                me.readFields(parser);
                actions.add(me);
            } else if (event == XmlPullParser.END_TAG &&
                    getTagName().equals(parser.getName())) {
                depth--;
            }
        }
        setActions(actions);
    }

    public E getTarget() {
        return target;
    }

	public final List<ActionXml> buildActions(){
        List<ActionXml> ret = new ArrayList<>();
        // Each action is wrapped, not copied, so writing reads the live ActionInfo objects.
        for (ActionInfo actionInfo : info.getActionList()) {
            ret.add(ActionXml.wrap(actionInfo));
        }
        return ret;
    }

    public final boolean isRepeat(){
        // Any mode other than NONE counts as repeating; setRepeat(true) always stores ALL, so a
        // different non-NONE mode written out and read back becomes ALL.
        return this.info.getRepeatPolicy().eMode != DeviceInfo.RepeatMode.NONE;
    }

    public final void setActions(List<ActionXml> actionXmlList) {
        List<ActionInfo> actions = new ArrayList<>();
        for (ActionXml actionXml : actionXmlList) {
            actions.add(actionXml.getActionInfo());
        }
        // The whole action list is replaced, and an empty list clears any existing actions.
        target.setActionList(actions);
    }

    public final void setRepeat(boolean flag){
		target.mRepeat.eMode = flag ? DeviceInfo.RepeatMode.ALL : DeviceInfo.RepeatMode.NONE;
	}
}
