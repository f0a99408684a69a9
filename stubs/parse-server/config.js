// Configuration of the real Parse server (npm parse-server) on this machine's PostgreSQL, for the app
// (its manifest's com.parse.SERVER_URL) and its tests. appId and clientKey are those of ParseManager.init.
module.exports = {
  appId: 'YOUR_PARSE_APP_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: 'LOCAL_MASTER_KEY',
  databaseURI: 'postgres://parse:parse@localhost:5432/parse',
  serverURL: 'http://localhost:1337/parse',
  port: 1337,
  // The client makes the game object's class.
  allowClientClassCreation: true,
  // With it, this version answers a user's authData update with a 500 from its internal router.
  directAccess: false,
  // Stand-in for Facebook's token check: the real one asks Facebook's servers, and the app's
  // Facebook is a stand-in too (stubs/java/com/facebook).
  auth: {
    facebook: {
      validateAuthData: () => Promise.resolve(),
      validateAppId: () => Promise.resolve(),
    },
  },
};
