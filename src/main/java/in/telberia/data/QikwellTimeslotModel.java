/*
 * Describes one time slot as four strings: slot id, appointment time, price and procedure id. All
 * fields are package-private and null until set. Price is kept as text, so callers must parse it
 * before doing any arithmetic.
 */
package in.telberia.data;

public class QikwellTimeslotModel {
    String slot_id;
    String apt_time;
    String price;
    String perform_procedure_id;

    public String getSlot_id() {
        return slot_id;
    }

    public void setSlot_id(String slot_id) {
        this.slot_id = slot_id;
    }

    public String getApt_time() {
        return apt_time;
    }

    public void setApt_time(String apt_time) {
        this.apt_time = apt_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPerform_procedure_id() {
        return perform_procedure_id;
    }

    public void setPerform_procedure_id(String perform_procedure_id) {
        this.perform_procedure_id = perform_procedure_id;
    }
}
