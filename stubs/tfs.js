// Stand-in for a TFS server's test REST API (what util.TFS calls under <URL>/DefaultCollection/):
// projects, plans, suites, suite entries and points from tfs-data.json; creates runs with one result
// per point, and keeps every result, run update and attachment in memory so they can be read back.
// Basic auth as in the data file. Port: first argument or PORT, default 8085, on 127.0.0.1.
const http = require('http');
const data = require('./tfs-data.json');
const port = Number(process.argv[2] || process.env.PORT || 8085);
const runs = [];
let nextRun = 1, nextResult = 100001, nextAttachment = 1;

const list = (v) => ({ count: v.length, value: v });
const same = (a, b) => String(a).toLowerCase() === String(b).toLowerCase();
const suitesOf = (plan) => plan.suites;

function route(method, parts, body) {
  // parts: path after /DefaultCollection/
  if (parts[0] === '_apis' && parts[1] === 'projects' && parts.length === 2 && method === 'GET')
    return [200, list(data.projects.map((p) => ({ id: p.id, name: p.name })))];
  const project = data.projects.find((p) => same(p.name, parts[0]));
  if (!project || parts[1] !== '_apis' || parts[2] !== 'test') return [404, { message: 'No such project or resource' }];
  const [, , , kind, id, sub, subId, sub2, sub3] = parts;
  const plans = data.plans.filter((p) => same(p.project, project.name));
  if (kind === 'plans' && method === 'GET') {
    if (id === undefined) return [200, list(plans.map((p) => ({ id: p.id, name: p.name })))];
    const plan = plans.find((p) => String(p.id) === id);
    if (!plan) return [404, { message: 'No such plan ' + id }];
    if (sub === 'suites' && subId === undefined) return [200, list(suitesOf(plan).map((s) => ({ id: s.id, name: s.name, plan: { id: plan.id } })))];
    const suite = suitesOf(plan).find((s) => String(s.id) === subId);
    if (sub === 'suites' && suite && sub2 === 'points' && sub3 === undefined)
      return [200, list(suite.points.map((p) => ({ id: p.id, testCase: { id: String(p.testCase) }, suite: { id: String(suite.id) } })))];
    return [404, { message: 'No such suite ' + subId }];
  }
  if (kind === 'suiteEntry' && method === 'GET') {
    const suite = plans.flatMap(suitesOf).find((s) => String(s.id) === id);
    if (!suite) return [404, { message: 'No such suite ' + id }];
    return [200, list(suite.points.map((p, i) => ({ childSuiteId: 0, sequenceNumber: i, testCaseId: p.testCase })))];
  }
  if (kind !== 'runs') return [404, { message: 'Unknown resource' }];
  if (id === undefined) {
    if (method === 'GET') return [200, list(runs.map(runView))];
    if (method !== 'POST') return [405, { message: 'Method not allowed' }];
    const plan = plans.find((p) => body && body.plan && String(p.id) === String(body.plan.id));
    if (!plan) return [400, { message: 'Plan not found' }];
    const points = (body.pointIds || []).map((pid) => suitesOf(plan).flatMap((s) => s.points).find((p) => String(p.id) === String(pid)));
    if (!body.name || points.length === 0 || points.includes(undefined)) return [400, { message: 'A run needs a name and points of its plan' }];
    const run = { id: nextRun++, name: body.name, plan: { id: String(plan.id) }, pointIds: body.pointIds, state: 'NotStarted', attachments: [],
      results: points.map((p) => ({ id: nextResult++, testCase: { id: String(p.testCase) }, testPoint: { id: String(p.id) }, state: 'Pending', outcome: 'Unspecified', attachments: [] })) };
    runs.push(run);
    return [200, runView(run)];
  }
  const run = runs.find((r) => String(r.id) === id);
  if (!run) return [404, { message: 'No such run ' + id }];
  if (sub === undefined) {
    if (method === 'GET') return [200, runView(run)];
    if (method !== 'PATCH' || !body || Array.isArray(body)) return [400, { message: 'Bad run update' }];
    for (const k of ['state', 'startedDate', 'completedDate', 'comment', 'name']) if (k in body) run[k] = body[k];
    return [200, runView(run)];
  }
  if (sub === 'attachments' && subId === undefined) return attach(method, run.attachments, body);
  if (sub !== 'results') return [404, { message: 'Unknown resource' }];
  if (subId === undefined) {
    if (method === 'GET') return [200, list(run.results.map(resultView))];
    if (method !== 'PATCH' || !Array.isArray(body)) return [400, { message: 'Bad results update' }];
    const found = body.map((b) => run.results.find((r) => String(r.id) === String(b.id)));
    if (found.includes(undefined)) return [404, { message: 'No such result' }];
    body.forEach((b, i) => { for (const k of Object.keys(b)) if (k !== 'id') found[i][k] = b[k]; });
    return [200, list(found.map(resultView))];
  }
  const result = run.results.find((r) => String(r.id) === subId);
  if (!result) return [404, { message: 'No such result ' + subId }];
  if (sub2 === 'attachments' && sub3 === undefined) return attach(method, result.attachments, body);
  return [404, { message: 'Unknown resource' }];
}

function attach(method, attachments, body) {
  if (method === 'GET') return [200, list(attachments)];
  if (method !== 'POST' || !body || !body.fileName || typeof body.stream !== 'string') return [400, { message: 'An attachment needs fileName and stream' }];
  const a = { id: nextAttachment++, fileName: body.fileName, attachmentType: body.attachmentType || 'GeneralAttachment', size: Buffer.from(body.stream, 'base64').length, stream: body.stream };
  attachments.push(a);
  return [200, { id: a.id, url: '/attachments/' + a.id }];
}
const runView = (r) => { const { results, attachments, ...v } = r; return v; };
const resultView = (r) => { const { attachments, ...v } = r; return v; };

http.createServer((req, res) => {
  let chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let answer;
    const url = new URL(req.url, 'http://127.0.0.1');
    const auth = Buffer.from((req.headers.authorization || '').replace(/^Basic /, ''), 'base64').toString();
    const method = String(req.headers['x-http-method-override'] || req.method).toUpperCase();
    const parts = url.pathname.split('/').filter(Boolean).map(decodeURIComponent);
    let body;
    try { body = chunks.length ? JSON.parse(Buffer.concat(chunks).toString()) : undefined; } catch (e) { answer = [400, { message: 'Body is not JSON: ' + e.message }]; }
    if (auth !== data.user + ':' + data.password) answer = [401, { message: 'Unauthorized' }];
    else if (parts[0] !== 'DefaultCollection' || !url.searchParams.get('api-version')) answer = answer || [404, { message: 'Needs /DefaultCollection/ and api-version' }];
    answer = answer || route(method, parts.slice(1), body);
    console.log(method, req.url, answer[0]);
    res.writeHead(answer[0], { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer[1]));
  });
}).listen(port, '127.0.0.1', () => console.log(`TFS stand-in on http://127.0.0.1:${port}/DefaultCollection/`));
