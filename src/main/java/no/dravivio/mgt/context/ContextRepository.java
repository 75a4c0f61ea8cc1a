package no.dravivio.mgt.context;

import java.util.HashMap;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.MOID;

/**
 * ContextRepository
 * Keeps cache contexts keyed by context descriptor and root MOID.
 *
 */
public class ContextRepository
{
    /**
     * Defaults apply until getInstance reads the profile properties; a value that does not parse
     * keeps the current default.
     */
    private static long invalidationTime = 900000; // milliseconds, max time a context may be kept, 15 minutes
    private static long warningTime = 600000; // 10 minutes, warn about context to be removed soon
    private static Logger log = Logger.getLogger();
    private static ContextRepository instance;
    
    /**
     * Keyed by createKey strings and holding CacheContextInfo values. The map is unsynchronized,
     * so concurrent callers must synchronize externally.
     */
    private HashMap contexts;
    
    /**
     * 
     * Constructor, initializes internal structure.
     *
     */
    private ContextRepository()
    {
        contexts = new HashMap();
    }
    
    
    /**
     * This is a singleton, get its instance. Makes sure that some important variables are initialized.
     * @return ContextRepository
     */
    public static ContextRepository getInstance()
    {
        // Lazy creation is unsynchronized: two threads arriving at once can create two instances.
        if (instance == null)
        {
            instance = new ContextRepository();
            String invalidationTime = ApplicationRunner.getCurrentProfile().getProperty("ContextRepository.invalidationTime", "900000");
            try
            {
                ContextRepository.invalidationTime = Long.parseLong(invalidationTime);
            }
            catch (NumberFormatException e)
            {
            }

            String warningTime = ApplicationRunner.getCurrentProfile().getProperty("ContextRepository.warningTime", "600000");
            try
            {
                ContextRepository.warningTime = Long.parseLong(warningTime);
            }
            catch (NumberFormatException e)
            {
            }
        }
        return instance;
    }
    
    
    /**
     * Get an existing or a new context. Also invalidates contexts that are too old based on preconfigured values.
     * @param eqroot the root of the context
     * @param nmContext the string descriptor for the context
     * @param create create a new context if set to true
     * @return CacheContextInfo
     */
    public CacheContextInfo getContext(MOID eqroot, String nmContext, boolean create)
    {
        // Stale contexts are only checked and removed when they are requested again; nothing
        // evicts them otherwise.
        String key = createKey(eqroot, nmContext);
        CacheContextInfo c;
        if ((c = (CacheContextInfo) contexts.get(key)) != null)
        {
            // is this context too old?
            if (c.getTimeOfBirth().getTime() + invalidationTime < System.currentTimeMillis())
            {
                // it's too old, destroy it!
                contexts.remove(key);
                log.warn("Context invalidated automatically due to age surpassing limit. Key=" + key);
            }
            // is it ready for destruction soon?
            else if (c.getTimeOfBirth().getTime() + warningTime < System.currentTimeMillis())
            {
               // The flag stored in the context keeps the warning to one log line per context.
               if (c.get("ContextRepository.hasWarnedAge") == null)
               {
                    log.warn("Context returned is getting old. Key=" + key);
                    c.set("ContextRepository.hasWarnedAge", Boolean.TRUE);
               }
            }
        }


        // Runs after a possible invalidation, so an expired context is replaced by a fresh one
        // when create is true. When create is false, null is returned.
        if ( create && (!contexts.containsKey(key)) )
            contexts.put(key, new CacheContextInfo(eqroot, nmContext));

        return (CacheContextInfo) contexts.get(key);
    }
    
    /**
     * Removes a previously created context.
     * @param eqroot the root of the context
     * @param nmContext the string descriptor for the context
     */
    public void invalidateContext(MOID eqroot, String nmContext)
    {
        contexts.remove(createKey(eqroot, nmContext));
    }
    
    /**
     * creates a key
     * @param eqroot the root of the context
     * @param nmContext the string descriptor for the context
     * @return String
     */
    private String createKey(MOID eqroot, String nmContext)
    {
        // Example: descriptor "nm" and a root printing as "R" give "nm--R". A null descriptor
        // becomes "null", while a null root throws NullPointerException.
        return ""+nmContext+"--"+eqroot.toString();
    }
    
    
}
