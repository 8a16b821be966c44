package app.base.common.core.ui.listener;

import android.content.DialogInterface;

import java.io.File;

import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.fragment.ImageViewBgFragment;

/**
 * The long-press menu of an imported background: its one item, "delete", removes the picture
 * file and its cell from the background tab.
 */
public class DeleteNodeListener implements DialogInterface.OnClickListener {
    public final ImageViewBgFragment fragment;
    public final DataNode node;

    public DeleteNodeListener(ImageViewBgFragment fragment, DataNode node) {
        this.fragment = fragment;
        this.node = node;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new File(node.getIcon()).delete();
        fragment.bgNodes.remove(node);
        fragment.refreshAdapter();
    }
}
