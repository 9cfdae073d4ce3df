// Part of the host runner: changes to Axiom's selection, as the player makes them in Axiom.
package host.game;

import com.moulberry.axiom.clipboard.Selection;

final class AxiomInput {
    private AxiomInput() {
    }

    /**
     * axiom X1 Y1 Z1 X2 Y2 Z2 adds a box of blocks; axiom clear empties the selection.
     */
    static void handle(String[] words) {
        if (words.length > 1 && words[1].equals("clear")) {
            Selection.clear();
        } else {
            Selection.addBox(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Integer.parseInt(words[4]), Integer.parseInt(words[5]), Integer.parseInt(words[6]));
        }
        System.out.println("Axiom selection: " + Selection.getSelectionBuffer().size() + " block(s)");
    }
}
