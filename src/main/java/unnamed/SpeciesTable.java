package unnamed;

/**
 * The species and the five-element rules between types.
 */
public final class SpeciesTable {
    public static PetSpecies[] species = {
        new PetSpecies("灌灌", "青丘之鸟，其状如鸠，其音若呵，佩之不惑。", "P00", 1, "木", new int[]{0, 1, 6, -1}, 0, 0, "无", 10, 50, 8, 6, 2, 5, 1, 8, 1),
        new PetSpecies("朱雀", "南方神鸟，浑身烈焰，极难遇见。", "P01", 2, "火", new int[]{0, 2, 3, 4}, 0, 0, "无", 15, 70, 10, 12, 3, 8, 1, 14, 2),
        new PetSpecies("旋龟", "其状如龟而鸟首虺尾，其音如判木。", "P02", 3, "水", new int[]{0, 3, 7, -1}, 5, 1, "玄龟", 10, 60, 9, 9, 2, 5, 1, 9, 1),
        new PetSpecies("玄龟", "旋龟修炼而成，甲坚如铁。", "P03", 4, "水", new int[]{0, 3, 5, 4}, 0, 0, "无", 10, 80, 11, 11, 3, 6, 1, 10, 1),
        new PetSpecies("狰", "其状如赤豹，五尾一角，其音如击石。", "P04", 5, "金", new int[]{0, 4, 1, 5}, 0, 0, "无", 10, 90, 10, 12, 2, 6, 1, 12, 2),
        new PetSpecies("当康", "其状如豚而有牙，其鸣自叫，见则天下大穰。", "P05", 6, "土", new int[]{0, 5, 2, 6}, 0, 0, "无", 10, 80, 10, 10, 2, 5, 1, 10, 1)};
    /**
     * The type each type index beats: 金 beats 木, 木 beats 土, 水 beats 火, 火 beats 金, 土 beats 水.
     */
    private static final int[] beats = {1, 4, 3, 0, 2};

    public static PetSpecies find(String name) {
        for (int i = 0; i < species.length; ++i) {
            if (species[i].name.equals(name)) {
                return species[i];
            }
        }
        return null;
    }

    public static int typeIndex(String type) {
        for (int i = 0; i < AttributeNames.names.length; ++i) {
            if (AttributeNames.names[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The type index of the species whose id is written in speciesIdText, -1 if none.
     */
    public static int indexOf(String speciesIdText) {
        for (int i = 0; i < species.length; ++i) {
            if (String.valueOf(species[i].speciesId).equals(speciesIdText)) {
                return typeIndex(species[i].type);
            }
        }
        return -1;
    }

    public static boolean isEffective(int element, String type) {
        return beats[element] == typeIndex(type);
    }
}
