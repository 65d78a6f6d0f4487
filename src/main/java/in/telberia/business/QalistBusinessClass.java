package in.telberia.business;

import java.io.Serializable;

/**
 * One Q&A list row as read back from the local QA table. Every value, the integer columns
 * included, is kept as the String read from the row, and is null until its setter runs.
 */
public class QalistBusinessClass implements Serializable {

    private String recno;
    private String qtitle;
    private String qdesc;
    private String modified;
    private String docreadstatus;
    private String askrfeed;
    private String iscompleted;

    public QalistBusinessClass() {}

    public void setRecno(String recno) {
        this.recno = recno;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public void setQdesc(String qdesc) {
        this.qdesc = qdesc;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setDocreadstatus(String docreadstatus) {
        this.docreadstatus = docreadstatus;
    }

    public void setAskrfeed(String askrfeed) {
        this.askrfeed = askrfeed;
    }

    public void setIscompleted(String iscompleted) {
        this.iscompleted = iscompleted;
    }
}
