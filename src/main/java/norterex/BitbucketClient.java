/*
 * Talks to the Bitbucket REST API for one account: it gets OAuth access tokens and sends JSON
 * requests with them. The static requestToken posts a form body to the token endpoint with Basic
 * credentials. getAccessToken uses it to trade the account's refresh token for an access token,
 * which it caches on the account until it expires. Instance methods join a path to the 1.0 or 2.0
 * API base, fetch a token on first use and pass the call to a new BitbucketRestClient. streamPages
 * walks listings page by page and hands each item to a visitor.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class BitbucketClient
{
  private final BitbucketHost provider;
  private final BitbucketAccount account;
  private final HttpConfig requestOptions;
  private final RequestLogger connectionOptions;
  private final String apiBaseV1;
  private final String apiBaseV2;
  private final CertificateStore keyStore;
  private final UiContext proxy;
  /**
   * Holds the access token string, not a client; it is set on the first getClient call and then
   * reused for as long as this object lives.
   */
  private String restClient;
  private static final String clientId = StringUtils.decode( "N3g5JyBuj8Qf`CezQC" );
  private static final String clientSecret = StringUtils.decode( "uGBE4AHl9~1t0SyLGP5^]QAFPyhopRkJ" );
  public static final String publicClientId = StringUtils.decode( "CTm3jvlLuiAAHklT[U" );
  private static final String publicClientSecret = StringUtils.decode( "tpVFa8d8H9hDRl`U8:KyK3gQsLEox^qu" );
  private static final Logger log = LoggerFactory.getLogger( "norterex.bitbucket" );

  @SneakyThrows
  public static JSONObject requestToken( @NotNull URL __url, @NotNull String __body, boolean confidential, @NotNull CertificateStore keyStore,
      @NotNull HttpConfig requestOptions, @NotNull RequestLogger connectionOptions, @Nullable UiContext proxy )
  {
    log.debug( "Sending OAuth request " + __url );
    HttpURLConnection connection = (HttpURLConnection) HttpConnections.open( __url, requestOptions, connectionOptions );

    JsonUtil.configure( connection, createSslConfig( keyStore, proxy ), __url.toString(), new BoolFlag(), new BoolFlag() );
    String credential;
    String apiSecret;
    // The confidential flag only selects which of the two fixed credential pairs is sent with the
    // request.
    if( confidential )
    {
      credential = clientId;
      apiSecret = clientSecret;
    }
    else
    {
      credential = publicClientId;
      apiSecret = publicClientSecret;
    }

    // Basic auth is the base64 of "id:secret"; line breaks are removed from the encoded text so
    // the header value stays on one line.
    String authHeader = StringUtils.asString( ProcessUtils.encodeBase64( (credential + ":" + apiSecret).getBytes() ) ).replace( "\n", "" );
    connection.setRequestProperty( "Authorization", "Basic " + authHeader );
    connection.setDoInput( true );
    connection.setDoOutput( true );
    connection.setRequestMethod( "POST" );

    // try-with-resources closes the output stream, which finishes the request body before the
    // response is read.
    try( OutputStream outputStream = connection.getOutputStream() )
    {
      ProcessUtils.copy( new ByteArrayInputStream( __body.getBytes() ), outputStream );
    }

    ByteArrayOutputStream responseStream = new ByteArrayOutputStream();

    // HttpURLConnection throws on reading an HTTP error status, so the status code is attached;
    // this lets getAccessToken tell a 400 apart from other failures.
    try
    {
      ProcessUtils.copy( connection.getInputStream(), responseStream );
    }
    catch( IOException e )
    {
      throw new ApiErrorException( e, connection.getResponseCode() );
    }

    JSONParser parser = new JSONParser();
    Object response;
    try
    {
      // The response bytes are decoded as UTF-8 before they are parsed.
      response = parser.parse( new StringReader( new String( responseStream.toByteArray(), StandardCharsets.UTF_8 ) ) );
    }
    catch( ParseException e )
    {
      throw new IOException( e );
    }

    // Only a JSON object can carry the token fields, so an array or a plain value is refused.
    if( !(response instanceof JSONObject) )
    {
      throw new IOException( "Invalid response type: '" + response.getClass() + "'" );
    }
    else
    {
      return (JSONObject) response;
    }
  }

  @NotNull
  @SneakyThrows
  public static String getAccessToken( @NotNull BitbucketAccount account, CertificateStore keyStore, @NotNull RequestLogger connectionOptions,
      @NotNull HttpConfig requestOptions, @Nullable UiContext proxy )
  {
    AccessToken accessToken = account.getAccessToken();
    // The cached token is served while its expiry, in epoch milliseconds, is still ahead of the
    // clock; an expiry of 0 is never ahead, so it forces a refresh.
    if( accessToken != null && accessToken.getExpiresAt() > System.currentTimeMillis() )
    {
      return accessToken.getToken();
    }
    else
    {
      String refreshToken = account.getCredentials().getRefreshToken();
      // The token endpoint sits under the bitbucket.url setting, which defaults to the public
      // site.
      URL tokenUrl = new URL( Settings.getString("bitbucket.url", "https://bitbucket.org") + "/site/oauth2/access_token" );

      JSONObject tokenResponse;
      try
      {
        // lets the catch below compile, as requestToken declares no checked exceptions
        if( false )
        {
          throw (ApiErrorException) null;
        }
        // Accounts that use the public client sign with the public pair, all others with the
        // confidential pair.
        tokenResponse = requestToken( tokenUrl, "grant_type=refresh_token&refresh_token=" + refreshToken, !account.usesPublicClient(), keyStore, requestOptions, connectionOptions, proxy );
      }
      catch( ApiErrorException e )
      {
        // A 400 means the stored refresh grant was rejected, so it becomes a message telling the
        // user to recreate the provider; any other status is rethrown unchanged.
        if( e.getStatusCode() == 400 )
        {
          throw new ServiceException( "Bitbucket OAuth-authentication failed", "The OAuth-access token could not be requested. Most likely your Bitbucket configuration has changed and NorteRex\'s stored OAuth credentials are invalid.\n\nTo resolve, recreate the Bitbucket hosting provider in the Preferences.\n\nDetails:\n\n" + e.getMessage() );
        }

        throw e;
      }

      Object respAccessToken = tokenResponse.get( "access_token" );
      Object respRefreshToken = tokenResponse.get( "refresh_token" );
      // The response must repeat the same refresh token; if it is missing, not a string or
      // different, the call ends with an IOException and nothing is cached.
      if( respRefreshToken != null && respRefreshToken instanceof String )
      {
        if( !Objects.equals( refreshToken, respRefreshToken ) )
        {
          throw new IOException( "refresh_token has unexpectedly changed. You probably have to renew your authorization (in the Preferences)." );
        }
        else if( respAccessToken != null && respAccessToken instanceof String )
        {
          Object expiresIn = tokenResponse.get( "expires_in" );
          long expiresAt = 0L;
          // expires_in is in seconds, so 3600 gives now + 3,600,000 ms; if it is missing or not a
          // Long, expiresAt stays 0 and the next call refreshes again.
          if( expiresIn instanceof Long )
          {
            expiresAt = System.currentTimeMillis() + (Long) expiresIn * 1000L;
          }

          String content = (String) respAccessToken;
          // Because the token is stored on the account, every BitbucketClient for that account
          // picks it up through getAccessToken.
          account.setAccessToken( new AccessToken( content, expiresAt ) );
          return content;
        }
        else
        {
          throw new IOException( "Invalid access_token" );
        }
      }
      else
      {
        throw new IOException( "Invalid refresh_token" );
      }
    }
  }

  public BitbucketClient( @NotNull BitbucketHost provider, @NotNull BitbucketAccount account, @NotNull HttpConfig requestOptions,
      @NotNull RequestLogger connectionOptions, @NotNull CertificateStore keyStore, @NotNull UiContext proxy )
  {
    this.provider = provider;
    this.account = account;
    this.requestOptions = requestOptions;
    this.connectionOptions = connectionOptions;
    this.keyStore = keyStore;
    this.proxy = proxy;
    // A missing trailing slash is added, so an API URL ending in /api gives .../api/1.0/ and
    // .../api/2.0/, and paths are appended to these bases directly.
    String base = provider.getApiUrl().toString();
    if( !base.endsWith( "/" ) )
    {
      base += "/";
    }

    this.apiBaseV1 = base + "1.0/";
    this.apiBaseV2 = base + "2.0/";
  }

  @NotNull
  public BitbucketHost getProvider()
  {
    return this.provider;
  }

  /**
   * All four verbs resolve the path against the chosen base and go through getClient, so whichever
   * is called first triggers the token fetch.
   */
  public Object get( @NotNull String path, @Nullable Class<?> clazz, int apiVersion )
  {
    return this.getClient().get( this.getApiBase( apiVersion ) + path, clazz );
  }

  public Object post( @NotNull String path, @NotNull Class<?> clazz, @NotNull JSONObject payload, int apiVersion )
  {
    return this.getClient().post( this.getApiBase( apiVersion ) + path, clazz, payload );
  }

  public Object put( @NotNull String path, @NotNull Class<?> clazz, @NotNull JSONObject payload, int apiVersion )
  {
    return this.getClient().put( this.getApiBase( apiVersion ) + path, clazz, payload );
  }

  public void delete( @NotNull String path, int apiVersion )
  {
    this.getClient().delete( this.getApiBase( apiVersion ) + path );
  }

  @SneakyThrows
  public void streamPages( @NotNull String url, @NotNull PageVisitor visitor, int apiVersion )
  {
    // API 1.0 answers with a plain array, API 2.0 pages through "next" links
    if( apiVersion == 1 )
    {
      ProgressLog.checkCanceled();
      // Version 1.0 takes one request: each array element goes to the visitor, then pageDone is
      // called once.
      JSONArray jsonArray = (JSONArray) this.getClient().get( this.getApiBase( apiVersion ) + url, JSONArray.class );
      Iterator iterator = jsonArray.iterator();

      while( iterator.hasNext() )
      {
        Object entry = iterator.next();

        visitor.visit( (JSONObject) entry );
      }

      visitor.pageDone();
    }
    else
    {
      // The first 2.0 request adds start=0 with ? or & as needed, so repositories?role=member
      // becomes <base>2.0/repositories?role=member&start=0; later pages use the server's next link
      // as given, and the loop stops when a page has none.
      String nextPageUrl = this.getApiBase( apiVersion ) + url + (url.contains( "?" ) ? "&" : "?") + "start=0";

      JSONObject page;
      for( int pageCounter = 0; nextPageUrl != null; nextPageUrl = (String) RestClient.getOptional( page, "next", String.class ) )
      {
        // The count is checked before fetching, so with maxPages 3, needing a fourth page throws
        // PartialResultException after three pages have already been passed to the visitor.
        ++pageCounter;
        if( pageCounter > visitor.maxPages() )
        {
          throw new PartialResultException();
        }

        page = (JSONObject) this.getClient().get( nextPageUrl, JSONObject.class );
        // Each item under values goes to the visitor, then pageDone marks the end of the page.
        JSONArray pageItems = (JSONArray) RestClient.getOptional( page, "values", JSONArray.class );
        Iterator itemIterator = pageItems.iterator();

        while( itemIterator.hasNext() )
        {
          Object pageItem = itemIterator.next();

          visitor.visit( (JSONObject) pageItem );
        }

        visitor.pageDone();
      }
    }
  }

  @NotNull
  public RepositoryContext getContext()
  {
    return this.provider.getSettings();
  }

  public boolean isAuthenticated()
  {
    return this.account.usesPublicClient();
  }

  @NotNull
  private BitbucketRestClient getClient()
  {
    // Only the first call fetches a token; later calls reuse the stored string but still build a
    // new REST client, with new SSL settings, each time.
    if( this.restClient == null )
    {
      this.restClient = getAccessToken( this.account, this.keyStore, this.connectionOptions, this.requestOptions, this.proxy );
    }

    return new BitbucketRestClient( this.restClient, createSslConfig( this.keyStore, this.proxy ), this.requestOptions, this.connectionOptions, this.account );
  }

  private String getApiBase( int apiVersion )
  {
    // Only versions 1 and 2 are mapped; any other number throws CommitNetException.
    if( apiVersion == 1 )
    {
      return this.apiBaseV1;
    }
    else if( apiVersion == 2 )
    {
      return this.apiBaseV2;
    }
    else
    {
      throw new CommitNetException();
    }
  }

  /**
   * Builds new SSL settings on every call; both the token request and the REST clients get theirs
   * here.
   */
  @NotNull
  private static SslSettings createSslConfig( CertificateStore keyStore, @Nullable UiContext proxy )
  {
    return new BitbucketSslSettings( keyStore, proxy );
  }
}
