/*
 * Defines a mutable tree node that can be handed between Android components through a Parcel and
 * copied with clone. Child nodes live in the DataNode list, so a parcel or a clone carries the
 * subtree along with the node. writeToParcel writes each field, and the private Parcel
 * constructor, reached through CREATOR, reads them back in exactly the same order. Getters and
 * setters only read and assign fields.
 */
package cn.qz.monster.doll.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so that super.clone in clone() returns a field-by-field copy instead of
 * throwing.
 */
public class DataNode implements Parcelable, Cloneable {

    public int Type;
    public int Tips;
    public String Log;
    public String Icon;
    public String preUrl;
    public String nextUrl;
    /**
     * Children of this node, possibly null. They are parceled recursively with the node and
     * shallow-copied by clone.
     */
    public ArrayList<DataNode> DataNode;
    public List<Integer> colorNode;
    public List<List<Integer>> colorNodes;
    public List<Integer> senceNode;
    /**
     * edit has no initializer and may be null, while deleteAdd and delete start as false.
     * writeValue and readValue carry a null Boolean through a parcel as null.
     */
    public Boolean edit;
    public Boolean deleteAdd = false;
    public Boolean delete = false;
    public boolean isLock = false;
    /**
     * Starts at 5 for every node made with the public constructor, and a parcel overwrites it with
     * the value that was sent.
     */
    public int price = 5;
    public boolean isPs = false;

    public int getType() {
        return this.Type;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public int getTips() {
        return this.Tips;
    }

    public void setTips(int tips) {
        this.Tips = tips;
    }

    public String getLog() {
        return this.Log;
    }

    public void setLog(String log) {
        this.Log = log;
    }

    public String getIcon() {
        return this.Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getPreUrl() {
        return this.preUrl;
    }

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }

    public String getNextUrl() {
        return this.nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public Boolean getEdit() {
        return this.edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public Boolean getDeleteAdd() {
        return this.deleteAdd;
    }

    public void setDeleteAdd(Boolean delete) {
        this.deleteAdd = delete;
    }

    public Boolean getDelete() {
        return this.delete;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }

    public List<Integer> getColorNode() {
        return this.colorNode;
    }

    public void setColorNode(List<Integer> colorNode) {
        this.colorNode = colorNode;
    }

    public List<Integer> getSenceNode() {
        return this.senceNode;
    }

    public void setSenceNode(List<Integer> senceNode) {
        this.senceNode = senceNode;
    }

    public boolean isLock() {
        return this.isLock;
    }

    public void setLock(boolean lock) {
        this.isLock = lock;
    }

    public List<List<Integer>> getColorNodes() {
        return this.colorNodes;
    }

    public void setColorNodes(List<List<Integer>> colorNodes) {
        this.colorNodes = colorNodes;
    }

    public ArrayList getDataNode() {
        return this.DataNode;
    }

    public void setDataNode(ArrayList dataNode) {
        this.DataNode = dataNode;
    }

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isPs() {
        return this.isPs;
    }

    public void setPs(boolean ps) {
        this.isPs = ps;
    }

    @Override
    public String toString() {
        // Covers the scalar fields only. Children, the color and sence lists, isLock and isPs are
        // left out, so two nodes can print the same yet differ.
        StringBuilder append = new StringBuilder().append("[Type:").append(this.Type).append(",preUrl:")
            .append(this.preUrl).append(",nextUrl:").append(this.nextUrl).append(",Tips:").append(this.Tips)
            .append(",edit:").append(this.edit).append(",deleteAdd:").append(this.deleteAdd).append(",delete:")
            .append(this.delete).append(",Log:").append(this.Log).append(",Icon:").append(this.Icon).append(",price:");
        return append.append(this.price).append("]").toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor. Adding, removing or reordering a
        // field must be mirrored there, or every later field is read from the wrong position.
        dest.writeInt(this.Type);
        dest.writeInt(this.Tips);
        dest.writeString(this.Log);
        dest.writeString(this.Icon);
        dest.writeString(this.preUrl);
        dest.writeString(this.nextUrl);
        dest.writeValue(this.edit);
        dest.writeValue(this.delete);
        // writeValue writes the list element by element, and each DataNode child is written as a
        // Parcelable with its class name, so the whole subtree goes into the parcel.
        dest.writeValue(this.DataNode);
        dest.writeValue(this.colorNode);
        dest.writeValue(this.senceNode);
        dest.writeValue(this.colorNodes);
        dest.writeValue(this.deleteAdd);
        // Primitive booleans go out as 1 or 0 and are read back as true only for 1.
        dest.writeInt(this.isLock ? 1 : 0);
        dest.writeInt(this.price);
        dest.writeInt(this.isPs ? 1 : 0);
    }

    public DataNode() {
    }

    @Override
    public DataNode clone() {
        // super.clone cannot throw here because the class implements Cloneable, so the catch
        // branch is not reached.
        DataNode o = null;
        try {
            o = (DataNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // super.clone copies references only, so these three lists are rewrapped in new ArrayLists
        // and the copy can add or remove entries without touching the original. Their elements,
        // including child nodes, are still shared, and colorNodes is not rewrapped, so it stays
        // shared.
        if (this.DataNode != null) {
            o.DataNode = new ArrayList(this.DataNode);
        }
        if (this.colorNode != null) {
            o.colorNode = new ArrayList(this.colorNode);
        }
        if (this.senceNode != null) {
            o.senceNode = new ArrayList(this.senceNode);
        }
        return o;
    }

    /**
     * Reads in the same order writeToParcel writes. The class loaders passed let readValue resolve
     * the stored value types, and DataNode's loader is what lets child nodes be rebuilt.
     */
    private DataNode(Parcel in) {
        this.Type = in.readInt();
        this.Tips = in.readInt();
        this.Log = in.readString();
        this.Icon = in.readString();
        this.preUrl = in.readString();
        this.nextUrl = in.readString();
        this.edit = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.delete = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readValue returns a written List as an ArrayList, and a written null as null, which is
        // what makes these casts hold.
        this.DataNode = (ArrayList) in.readValue(DataNode.class.getClassLoader());
        this.colorNode = (ArrayList) in.readValue(Integer.class.getClassLoader());
        this.senceNode = (ArrayList) in.readValue(Integer.class.getClassLoader());
        this.colorNodes = (ArrayList) in.readValue(Integer.class.getClassLoader());
        this.deleteAdd = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isLock = in.readInt() == 1;
        this.price = in.readInt();
        this.isPs = in.readInt() == 1;
    }

    /**
     * Android uses this CREATOR to rebuild nodes from a parcel, both for a top-level node and for
     * each child read back through readValue.
     */
    public static final Creator<DataNode> CREATOR = new Creator<DataNode>() {
        @Override
        public DataNode createFromParcel(Parcel source) {
            return new DataNode(source);
        }

        @Override
        public DataNode[] newArray(int size) {
            return new DataNode[size];
        }
    };
}
