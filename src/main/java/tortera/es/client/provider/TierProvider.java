/*
 * Sets the contract every tier-list client follows: name its source, fetch one player by nickname,
 * and fetch many. The default bulk fetch is built on single lookups.
 */
package tortera.es.client.provider;

import tortera.es.client.object.PlayerTier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface TierProvider {

    /**
     * Sent as the User-Agent header on each provider's requests.
     */
    String USER_AGENT = "EliteTierTagger (+https://tierhub.example)";

    TierListSource source();

    Optional<PlayerTier> fetchByNickname(String nickname);

    /**
     * Makes one blocking lookup per name in iteration order. Names with no result are dropped, so
     * the list can be shorter than the input and does not line up with it by index.
     */
    default List<PlayerTier> fetchBulk(Collection<String> nicknames) {
        List<PlayerTier> result = new ArrayList<>();
        for (String nickname : nicknames) {
            fetchByNickname(nickname).ifPresent(result::add);
        }
        return result;
    }
}
