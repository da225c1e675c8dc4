// Stand-in for Slack's incoming webhooks (replaces https://hooks.slack.com/services/...), on 127.0.0.1.
// POST <webhook path> with a JSON message: kept per path, answered like Slack ("ok", or 400
// "invalid_payload" / "no_text"). GET <webhook path> returns the messages kept for that path, for tests.
// Port: first argument or PORT, default 8087.
const http = require('http');

const port = Number(process.argv[2] || process.env.PORT || 8087);
const posts = {};

http.createServer((req, res) => {
  const hook = req.url.split('?')[0];
  const answer = (status, text, type = 'text/html') => { res.writeHead(status, { 'Content-Type': type }); res.end(text); };
  if (req.method === 'GET') return answer(200, JSON.stringify(posts[hook] || []), 'application/json');
  if (req.method !== 'POST') return answer(405, 'invalid_method');
  let body = '';
  req.on('data', (c) => { body += c; });
  req.on('end', () => {
    let msg;
    try { msg = JSON.parse(body); } catch (e) { return answer(400, 'invalid_payload'); }
    if (!msg || typeof msg !== 'object' || (!msg.text && !msg.attachments && !msg.blocks)) return answer(400, 'no_text');
    (posts[hook] = posts[hook] || []).push(msg);
    console.log(`${hook} ${body}`);
    answer(200, 'ok');
  });
}).listen(port, '127.0.0.1', () => console.log(`Slack webhook stand-in on http://127.0.0.1:${port}/`));
