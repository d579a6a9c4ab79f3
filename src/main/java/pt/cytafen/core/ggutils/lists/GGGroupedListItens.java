/*
 * Holds group titles and one item list per group, matched by index, so group i is titled groups[i]
 * and holds itens.get(i); each getter reads straight from the array or the lists.
 */
package pt.cytafen.core.ggutils.lists;

import java.util.List;

public class GGGroupedListItens<T> {

    private String[] groups;
    private List<List<T>> itens;
    /**
     * Stored as given; nothing here checks it against the sizes of the lists.
     */
    private int nItens;


    public GGGroupedListItens(String[] groups, List<List<T>> itens, int nItens) {
        this.groups = groups;
        this.itens = itens;
        this.nItens = nItens;
    }

    //
    // GETTERS
    //
    public String[] getGroups() {
        return groups;
    }

    public int getGroupCount() {
        return groups.length;
    }

    public List<List<T>> getItens() {
        return itens;
    }

    public List<T> getItens(int group) {
        return itens.get(group);
    }

    public String getGroup(int position) {
        return groups[position];
    }

    /**
     * Out-of-range positions throw from the list get calls.
     */
    public T getItem(int group_position, int child_position) {
        return itens.get(group_position).get(child_position);
    }

    public int getnItens() {
        return nItens;
    }
}
