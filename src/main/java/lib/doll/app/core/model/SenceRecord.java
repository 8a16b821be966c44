package lib.doll.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * One placed image of a puzzle: which file sits at which position (sencePos), placed from which
 * tab, when, and with which colours. A list of these is what PuzzleStorage keeps for a puzzle.
 */
public class SenceRecord implements Serializable, Cloneable {

    public String Filename;
    public List<Integer> colorFrom;
    public int sencePos;
    public int tabPos;
    public long time;
    public List<Integer> colorTo;
    public List<List<Integer>> colorTos;
    public String colorFile;
    /**
     * The positions coloured together with this one.
     */
    public List<Integer> sences;
    /**
     * How far the part was dragged on the canvas (FaceChangView.getMoveInfo / setMoveInfo).
     */
    public float movedX;
    public float movedY;

    public SenceRecord(int sencePos, List<Integer> colorFrom, int tabPos, String filename, long time) {
        this.sencePos = sencePos;
        this.colorFrom = colorFrom;
        this.tabPos = tabPos;
        this.Filename = filename;
        this.time = time;
    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        this.Filename = filename;
    }

    public void setColorFrom(List<Integer> colorFrom) {
        this.colorFrom = colorFrom;
    }

    public int getSencePos() {
        return sencePos;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Integer> getColorTo() {
        return colorTo;
    }

    public void setColorTo(List<Integer> colorTo) {
        this.colorTo = colorTo;
    }

    public List<List<Integer>> getColorTos() {
        return colorTos;
    }

    public void setColorTos(List<List<Integer>> colorTos) {
        this.colorTos = colorTos;
    }

    public void setColorFile(String colorFile) {
        this.colorFile = colorFile;
    }

    public void setSences(List<Integer> sences) {
        this.sences = sences;
    }

    /**
     * A copy for the undo and redo history. The lists are shared: they are replaced, never
     * changed in place.
     */
    @Override
    public SenceRecord clone() {
        try {
            return (SenceRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
