package co.ronash.pushe.util;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPack extends ArrayList<Object> {
    public ListPack(){
        super();
    }

    public ListPack(Collection<String> c) {
        super(c);
    }

    public static ListPack fromJson(String json) throws InvalidJsonException {
        try {
            return ListPack.fromJsonArray(new JSONArray(json));
        }
        catch (JSONException | NullPointerException ex){
            throw new InvalidJsonException(ex);
        }
    }

    public static ListPack fromJsonArray(JSONArray jsonArray) throws InvalidJsonException {
        try {
            ListPack listPack = new ListPack();

            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = jsonArray.get(i);
                if(obj instanceof JSONObject)
                    listPack.addPack(Pack.fromJsonObject((JSONObject) obj));
                else if(obj instanceof JSONArray)
                    listPack.addListPack(ListPack.fromJsonArray((JSONArray) obj));
                else
                    listPack.add(obj);
            }

            return listPack;
        }
        catch (JSONException | NullPointerException ex){
            throw new InvalidJsonException(ex);
        }
    }

    /**
     * Adds specific element in specific index
     * @param index position to insert element into it
     * @param s element (String) to insert into index
     */
    public void addString(int index, String s) {
        add(index, s);
    }

    /**
     * Adds the specific element into last index of ListPack
     * @param s element (String) to insert into ListPack
     */
    public void addString(String s) {
        add(s);
    }

    /**
     * Adds specific element in specific index
     * @param index position to insert element into it
     * @param i element (int) to insert into index
     */
    public void addInt(int index, int i) {
        add(index, i);
    }

    /**
     * Adds the specific element into last index of ListPack
     * @param i element (int) to insert into ListPack
     */
    public void addInt(int i) {
        add(i);
    }

    /**
     * Adds specific element in specific index
     * @param index position to insert element into it
     * @param bool element (boolean) to insert into index
     */
    public void addBool(int index, boolean bool) {
        add(index, bool);
    }

    /**
     * Adds the specific element into last index of ListPack
     * @param bool element (boolean) to insert into ListPack
     */
    public void addBool(boolean bool) {
        add(bool);
    }

    /**
     * Adds specific element in specific index
     * @param index position to insert element into it
     * @param pack element (Pack) to insert into index
     */
    public void addPack(int index, Pack pack) {
        add(index, pack);
    }

    /**
     * Adds the specific element into last index of ListPack
     * @param pack element (Pack) to insert into ListPack
     */
    public void addPack(Pack pack) {
        add(pack);
    }

    /**
     * Adds specific element in specific index
     * @param index position to insert element into it
     * @param listPack element (ListPack) to insert into index
     */
    public void addListPack(int index, ListPack listPack) {
        add(index, listPack);
    }

    /**
     * Adds the specific element into last index of ListPack
     * @param listPack element (ListPack) to insert into ListPack
     */
    public void addListPack(ListPack listPack) {
        add(listPack);
    }
    /**
     * Get value of the type String in specific index
     * @param index specific position to fetch
     * @return the value of the type String
     */
    public String getString(int index) {
        return String.valueOf(get(index));
    }

    /**
     * Get value of the type int in specific index
     * @param index specific position to fetch
     * @return the value of the type int
     */
    public int getInt(int index) {
        return ((Integer) get(index));
    }

    /**
     * Get value of the type boolean in specific index
     * @param index specific position to fetch
     * @return the value of the type boolean
     */
    public boolean getBool(int index) {
        return ((Boolean) get(index));
    }

    /**
     * Get value of the type Pack in specific index
     * @param index specific position to fetch
     * @return the value of the type Pack
     */
    public Pack getPack(int index) {
        return (Pack)get(index);
    }

    /**
     * Get value of the type ListPack in specific index
     * @param index specific position to fetch
     * @return the value of the type ListPack
     */
    public ListPack getListPack(int index) {
        return (ListPack) get(index);
    }

    /**
     * Converts ListPack to JSON string
     * @return stringified form of ListPack in JSON
     */
    public String toJson() {
        return toJsonArray().toString();
    }

    /**
     * Converts ListPack to JSONArray
     * @return JSONArray representation of ListPack
     */
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < this.size(); i++) {
            Object obj = get(i);

            if (obj instanceof ListPack)
                jsonArray.put(((ListPack) obj).toJsonArray());
            else if (obj instanceof Pack)
                jsonArray.put(((Pack) obj).toJsonObject());
            else
                jsonArray.put(obj);
        }

        return jsonArray;
    }
}
